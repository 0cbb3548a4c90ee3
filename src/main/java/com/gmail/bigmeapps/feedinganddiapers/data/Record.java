/*
 * Record is one timed entry for a baby: a date and time stored as strings, a title id, an optional
 * note, end date and time, left and right durations and a quantity. Each constructor fills a
 * different subset of these, and any field it does not set keeps the Java default (0 or null). The
 * duration field is set once in each constructor as durLeft + durRight, and the later setDurLeft
 * and setDurRight calls leave it unchanged. compareTo sorts records by date, then time, by parsing
 * those strings.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.io.Serializable;

public class Record implements Comparable, Serializable {
    private int _id;
    private int baby_id;
    private String date;
    private String time;
    private int title_id;
    private String note;
    private String endDate;
    private String endTime;

    private int durLeft;
    private int durRight;
    private int duration;
    private double quantity;

    /**
     * Creates a record.
     * @param id The record's id.
     * @param baby_id The id of the baby.
     * @param date The date of the record.
     * @param time The time of the record.
     * @param title_id The title of the record.
     * @param quantity The quantity of the record.
     */
    public Record(int id, int baby_id, String date, String time, int title_id, double quantity){
        this._id = id;
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        // durLeft and durRight are still 0 at this point, so duration becomes 0 for this
        // constructor.
        duration = durLeft + durRight;
        this.quantity = quantity;
    }

    public Record(int baby_id, String date, String time, int title_id, double quantity){
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        duration = durLeft + durRight;
        this.quantity = quantity;
    }

    /**
     * Used for timed entries, with the left and right durations kept separately.
     */
    public Record(int id, int baby_id, String date, String time, int title_id, int durLeft, int durRight){
        this._id = id;
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        this.durLeft = durLeft;
        this.durRight = durRight;
        // Sums the two durations that were passed in, so 5 and 7 give a duration of 12.
        duration = durLeft + durRight;
    }

    public Record(int baby_id, String date, String time, int title_id, int durLeft, int durRight){
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        this.durLeft = durLeft;
        this.durRight = durRight;
        duration = durLeft + durRight;
    }

    public Record(int id, int baby_id, String date, String time, int title_id){
        this._id = id;
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        duration = durLeft + durRight;
    }

    public Record(int baby_id, String date, String time, int title_id){
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        duration = durLeft + durRight;
    }

    /**
     * baby_id and _id stay 0 here, because Java sets int fields to 0 by default.
     */
    public Record(String date, String time, int title_id){
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        duration = durLeft + durRight;
    }

    public Record(int baby_id){
        this.baby_id = baby_id;
        // -1 marks a record with no title, the same value that setTitle_id stores when given an id
        // it does not accept.
        title_id = -1;
        duration = durLeft + durRight;
    }

    /**
     * Sets every field explicitly, with -1 for the ids and title, and null for date and time.
     */
    public Record(){
        this._id = -1;
        this.baby_id = -1;
        this.date = null;
        this.time = null;
        this.title_id = -1;
        this.durLeft = 0;
        this.durRight = 0;
        this.duration = 0;
        this.quantity = 0;
    }

    /**
     * Getters and Setters.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTitle_id() {
        return title_id;
    }

    /**
     * Keeps the id only if it is in the range 0 to 7. Any other value, for example 9 or -3, is
     * stored as -1.
     */
    public void setTitle_id(int title_id) {
        if (isValidTitleID(title_id)) {
            this.title_id = title_id;
        }
        else this.title_id = -1;
    }

    public int getDurLeft() {
        return durLeft;
    }

    public int getDurRight() {
        return durRight;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * duration does not change here, so getDuration still returns the sum from the constructor.
     */
    public void setDurLeft(int durLeft) {
        this.durLeft = durLeft;
    }

    public void setDurRight(int durRight) {
        this.durRight = durRight;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Returns true if the record has proper title_id.
     */
    private boolean isValidTitleID(int testTitleID) {
        // These are the only title ids that setTitle_id accepts.
        int[] titleSet = {0, 1, 2, 3, 4, 5, 6, 7};

        for (int aTitleSet : titleSet) {
            if (testTitleID == aTitleSet) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares records by date and then by time.
     * @param o The record to compare with.
     * @return Positive if this instance is "NEWER" than the argument.
     *         Negative if the argument is "NEWER" than the instance from which this method is invoked.
     *         0 if the dates and times are equal.
     */
    @Override
    public int compareTo(Object o) {
        // A non-Record argument throws ClassCastException.
        Record otherRecord = (Record) o;

        // LocalDate.parse accepts only the ISO yyyy-MM-dd form. A null date or any other format
        // throws, so every record being compared must hold a date in that form.
        LocalDate thisDate = LocalDate.parse(getDate());
        LocalDate otherDate = LocalDate.parse(otherRecord.getDate());

        if (thisDate.isBefore(otherDate)) return -1;
        if (thisDate.isAfter(otherDate)) return 1;

        else { // If the dates match, compare the time.
            // The time strings must be ISO times such as HH:mm or HH:mm:ss.
            LocalTime thisTime = LocalTime.parse(getTime());
            LocalTime otherTime = LocalTime.parse(otherRecord.getTime());

            // Only the sign of this result matters. Equal date and time give 0, so two such
            // records sort as equal.
            return thisTime.compareTo(otherTime);
        }
    }
}
