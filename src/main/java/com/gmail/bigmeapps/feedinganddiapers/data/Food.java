/*
 * Holds one food introduced to a baby: its name, when it was introduced, whether and when an
 * allergy showed, and a free note. It is Serializable, and a copy constructor builds an
 * independent object from an existing one. The name and introduction fields have no setters, so
 * they stay fixed after construction. The id, baby id, allergy fields and note can still change.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import java.io.Serializable;

public class Food implements Serializable {
    /* _id is a SQL primary key*/
    private int _id;
    private int babyId;
    private String name;
    private String introduction_date;
    private String introduction_time;
    private boolean isAllergy;
    private String allergy_date;
    private String allergy_time;
    private String note;

    public Food() {}

    /**
     * Copies every field, including note, so the copy has the same values as its source.
     */
    public Food (Food food){
        this._id = food.getId();
        this.babyId = food.getBabyId();
        this.name = food.getName();
        this.introduction_date = food.getIntroduction_date();
        this.introduction_time = food.getIntroduction_time();
        this.isAllergy = food.isAllergy();
        this.allergy_date = food.getAllergy_date();
        this.allergy_time = food.getAllergy_time();
        this.note = food.getNote();
    }

    /**
     * Leaves note null; setNote must be called afterwards if the food has one.
     */
    public Food(int _id, int babyId, String name, String introduction_date, String introduction_time, boolean isAllergy,
                String allergy_date, String allergy_time) {
        this._id = _id;
        this.babyId = babyId;
        this.name = name;
        this.introduction_date = introduction_date;
        this.introduction_time = introduction_time;
        this.isAllergy = isAllergy;
        this.allergy_date = allergy_date;
        this.allergy_time = allergy_time;
    }

    /**
     * Omits the id, so _id stays 0 until set_id assigns the stored row id.
     */
    public Food(int babyId, String name, String introduction_date, String introduction_time, boolean isAllergy,
                String allergy_date, String allergy_time) {
        this.babyId = babyId;
        this.name = name;
        this.introduction_date = introduction_date;
        this.introduction_time = introduction_time;
        this.isAllergy = isAllergy;
        this.allergy_date = allergy_date;
        this.allergy_time = allergy_time;
    }

    public int getId() { return _id; }
    public int getBabyId() { return babyId; }
    public String getName() { return name; }
    public String getIntroduction_date() { return introduction_date; }
    public String getIntroduction_time() { return introduction_time; }
    public boolean isAllergy() { return isAllergy; }
    public String getAllergy_date() { return allergy_date; }
    public String getAllergy_time() { return allergy_time; }
    public String getNote() {
        return note;
    }

    public void set_id(int id) { this._id = id; }
    public void setBabyId(int babyId) { this.babyId = babyId; }

    public void setAllergy(boolean allergy) { isAllergy = allergy; }
    public void setAllergy_date(String allergy_date) { this.allergy_date = allergy_date; }
    public void setAllergy_time(String allergy_time) { this.allergy_time = allergy_time; }
    public void setNote(String note) {
        this.note = note;
    }
}
