/*
 * Holds one baby's name, birth date string, theme number and table row id as a mutable value
 * object with plain getters and setters.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

public class Baby {
    /* _id is a SQL primary key*/
    private int _id;
    private String name;
    private String date_of_birth;
    private int theme_id;

    public Baby(int _id, String name, String date_of_birth, int theme_id) {
        this._id = _id;
        this.name = name;
        this.date_of_birth = date_of_birth;
        this.theme_id = theme_id;
    }

    /**
     * Leaves _id at Java's default of 0, for a baby not yet given a row id; set_id can fill it in
     * once one is known.
     */
    public Baby(String name, String date_of_birth, int theme_id) {
        this.name = name;
        this.date_of_birth = date_of_birth;
        this.theme_id = theme_id;
    }

    public void set_id(int id) { this._id = id; }
    public int get_id() { return _id; }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setDate_of_birth(String date_of_birth) { this.date_of_birth = date_of_birth; }
    public String getDate_of_birth() { return date_of_birth; }

    public void setTheme_id(int theme_id) { this.theme_id = theme_id; }
    public int getTheme_id() { return theme_id; }
}
