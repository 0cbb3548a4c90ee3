/*
 * Groups feeding records that lie close together in time into one estimated feeding. A feeding
 * starts from a single record and sets a window from its time. Each later call to extend either
 * absorbs a record that falls inside the window, updating the breast, bottle and solid flags, or
 * refuses it. Callers read back the grouped records, the flags and the time of the last record
 * added.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public class EstimatedFeeding implements Serializable {
    // Minutes of each entry of est_feed_periods, in its order (the setting stores the position)
    private static final int[] PERIOD_MINUTES = {5, 10, 20, 30, 45, 60};
    private LocalDateTime timeFirst;
    private LocalDateTime timeLast;
    private LocalDateTime endTime;
    private boolean isBreast;
    private boolean isBottle;
    private boolean isSolid;
    private ArrayList<Record> recList;

    public EstimatedFeeding(Record record) {
        recList = new ArrayList<>();
        // Both parses use ISO formats, such as 2020-01-31 and 08:30. Any other text throws
        // DateTimeParseException.
        LocalDate recDate = LocalDate.parse(record.getDate());
        LocalTime recTime = LocalTime.parse(record.getTime());
        timeFirst = LocalDateTime.of(recDate, recTime);
        timeLast = LocalDateTime.of(recDate, recTime);
        // With index 2 and a first record at 08:00, endTime becomes 08:20.
        endTime = timeFirst.plusMinutes(PERIOD_MINUTES[MainActivity.estimadedFeedingTimeLapseIndex]);
        recList.add(record);
        switch (record.getTitle_id()) {
            case RecContract.RecEntry.LEFT_BREAST:
            case RecContract.RecEntry.RIGHT_BREAST:
            case RecContract.RecEntry.BOTH_BREASTS:
                isBreast = true;
                break;
            case RecContract.RecEntry.BOTTLE:
                isBottle = true;
                break;
            case RecContract.RecEntry.SOLIDS:
                isSolid = true;
                break;
        }
    }

    public boolean extend(Record extendRecord) {
        LocalDate recDate = LocalDate.parse(extendRecord.getDate());
        LocalTime recTime = LocalTime.parse(extendRecord.getTime());
        LocalDateTime recDateTime = LocalDateTime.of(recDate, recTime);
        // A record is taken if it lies between timeFirst and endTime, or up to 10 minutes after
        // timeLast. Example: first at 08:00, window to 08:20, last at 08:18; a record at 08:25 is
        // outside the first range but within 08:18 to 08:28, so it is added.
        if ((recDateTime.compareTo(timeFirst) >= 0 && recDateTime.compareTo(endTime) <= 0)
                || (recDateTime.compareTo(timeLast) >= 0 && recDateTime.compareTo(timeLast.plusMinutes(10)) <= 0)) {
            switch (extendRecord.getTitle_id()) {
                case RecContract.RecEntry.LEFT_BREAST:
                case RecContract.RecEntry.RIGHT_BREAST:
                case RecContract.RecEntry.BOTH_BREASTS:
                    isBreast = true;
                    break;
                case RecContract.RecEntry.BOTTLE:
                    isBottle = true;
                    break;
                case RecContract.RecEntry.SOLIDS:
                    isSolid = true;
                    break;
                // Diaper records are refused even inside the window, before they reach recList.
                // Other unlisted types, such as SLEEP, are added without setting any flag.
                case RecContract.RecEntry.DIAPER_WET:
                case RecContract.RecEntry.DIAPER_DIRTY:
                    return false;
            }
            recList.add(extendRecord);
            // timeLast becomes the added record's time, which moves the start of the 10-minute
            // window for the next call.
            timeLast = recDateTime;
            return true;
        } else return false;
    }

    public ArrayList<Record> getRecList() {
        // Returns the internal list itself, so changes made by the caller change this feeding.
        return recList;
    }

    public boolean isBreast() {
        return isBreast;
    }

    public boolean isBottle() {
        return isBottle;
    }

    public boolean isSolid() {
        return isSolid;
    }

    public LocalDate getDate() {
        return timeLast.toLocalDate();
    }

    public LocalTime getTime() {
        return timeLast.toLocalTime();
    }

    public LocalDateTime getDateTime() {
        return timeLast;
    }
}
