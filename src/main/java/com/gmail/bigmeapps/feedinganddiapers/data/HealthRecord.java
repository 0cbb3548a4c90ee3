/*
 * Holds one health entry for a baby, such as a medicine dose, a temperature, a vaccine or a note,
 * with its date and time. Every field has a getter and a setter.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import java.io.Serializable;

public class HealthRecord implements Serializable {
    /**
     * Number fields start at -1 and text fields start at null, so a field that was never set reads
     * back as that value.
     */
    private int _id = -1;
    private int baby_id = -1;
    private String date = null;
    private String time = null;
    /**
     * Dose and temperature are doubles, so fractional values such as 2.5 are kept exactly as set.
     */
    private double dose = -1;
    private String drugName = null;
    private double temperature = -1;
    private String note = null;
    private String vaccineName = null;

    public HealthRecord() {}

    public int get_id() {
        return _id;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getDose() {
        return dose;
    }

    public String getDrugName() {
        return drugName;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public String getNote() {
        return note;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDose(double dose) {
        this.dose = dose;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
