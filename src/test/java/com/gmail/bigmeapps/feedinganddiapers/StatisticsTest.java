/*
 * Robolectric tests of the statistics view. Records are stored directly with DBOperations instead
 * of through dialogs, and then the statistics button is tapped. assertShown compares the five
 * count and sleep texts with formatted resource strings. sleepBar reads the stacked awake and
 * asleep seconds of the chart's sleep bar. Tests set the activity field first, and both add and
 * showStatistics use it.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;

import org.junit.Test;
import org.threeten.bp.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StatisticsTest extends AppTestBase {

    private MainActivity activity;

    /** Stores a record of the current baby as the record dialogs do; an end is given for a sleep. */
    private void add(String date, String time, int title, String endDate, String endTime) {
        Record record = new Record(MainActivity.current_baby_id, date, time, title);
        record.setEndDate(endDate);
        record.setEndTime(endTime);
        // No callback is passed, and the settle call that follows lets the stored record be read
        // by the statistics view.
        new DBOperations(activity, (DBOperations.MainFragmentAsyncResponse) null).addRecord(record);
        settle();
    }

    private void showStatistics() {
        activity.findViewById(R.id.statistics).performClick();
        settle();
    }

    private void assertShown(int feedings, int wet, int dirty, int dayMinutes, int nightMinutes) {
        assertEquals(activity.getString(R.string.statistics_feedings, feedings), text(activity, R.id.statistics_feedings));
        assertEquals(activity.getString(R.string.statistics_wet_diapers, wet), text(activity, R.id.statistics_wet_diapers));
        assertEquals(activity.getString(R.string.statistics_dirty_diapers, dirty), text(activity, R.id.statistics_dirty_diapers));
        // The minutes are split for the format, so 360 is passed as 6 hours and 0 minutes.
        assertEquals(activity.getString(R.string.statistics_day_sleep, dayMinutes / 60, dayMinutes % 60),
                text(activity, R.id.statistics_day_sleep));
        assertEquals(activity.getString(R.string.statistics_night_sleep, nightMinutes / 60, nightMinutes % 60),
                text(activity, R.id.statistics_night_sleep));
    }

    /** The stacked values of the sleep bar, the second data set of the chart. */
    private float[] sleepBar() {
        BarEntry entry = ((BarChart) activity.findViewById(R.id.statistics_chart)).getData()
                .getDataSetByIndex(1).getEntryForIndex(0);
        // The sleep bar is the first entry of the second data set, at x equal to 1.
        assertEquals(1, entry.getX(), 0);
        return entry.getYVals();
    }

    @Test
    public void todayShowsCountsSleepSplitAtNightStartAndSleepAtOddStackIndex() {
        activity = launchWithBaby("Anna");
        String today = LocalDate.now().toString();
        add(today, "08:00", 0, null, null);
        add(today, "12:30", 2, null, null);
        add(today, "09:15", 4, null, null);
        // The night starts at 21:00 by default
        add(today, "20:00", 7, today, "22:00");
        add("2020-01-01", "10:00", 5, null, null);

        showStatistics();

        // Titles 0 and 2 give two feedings and title 4 one wet diaper, while the title-5 record
        // falls on another day. The 20:00 to 22:00 sleep splits at 21:00 into 60 day minutes and
        // 60 night minutes.
        assertShown(2, 1, 0, 60, 60);
        // Awake from midnight to 20:00, then asleep for two hours
        assertArrayEquals(new float[] {20 * 3600, 2 * 3600}, sleepBar(), 0);
    }

    @Test
    public void pickedDayShowsItsRecordsAndTheSleepFromTheNightBefore() {
        activity = launchWithBaby("Anna");
        add(LocalDate.now().toString(), "08:00", 0, null, null);
        // This sleep crosses midnight, so only the part after midnight belongs to 2 January.
        add("2020-01-01", "23:00", 7, "2020-01-02", "07:00");
        add("2020-01-02", "10:00", 5, null, null);
        showStatistics();

        pickDate(activity.findViewById(R.id.statistics_date_button), LocalDate.of(2020, 1, 2));

        // The day starts at 06:00: the sleep's six hours from midnight are night, its last hour day
        assertShown(0, 0, 1, 60, 6 * 60);
        // On 2 January there is no awake time before the sleep, so the stack is 0 followed by
        // seven hours asleep, from midnight to 07:00.
        assertArrayEquals(new float[] {0, 7 * 3600}, sleepBar(), 0);
    }
}
