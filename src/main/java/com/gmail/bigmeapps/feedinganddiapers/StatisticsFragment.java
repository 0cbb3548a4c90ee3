/*
 * Loads one day of the current baby's records through DBOperations.getData and draws them in
 * onDataReceived. onActivityCreated sets up the chart axes, the marker and the date button, then
 * loads today; each picked date resets mDate and loads again. Feedings and diaper changes become
 * single-time bars, and the sleeps one stacked bar of alternating awake and asleep segments built
 * in row order, with awakeFrom keeping overlapping sleeps from being counted twice. The sleep
 * within the day is split into day and night seconds by the MainActivity night bounds.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.gmail.bigmeapps.feedinganddiapers.utils.CustomMarkerView;
import com.gmail.bigmeapps.feedinganddiapers.utils.HourAxisValueFormatter;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * One day of the current baby's records, today first: a chart over the 24 hours with the feedings
 * at x 0, the sleep at x 1 and the diaper changes at x 2, and the day's numbers beside it.
 */
public class StatisticsFragment extends Fragment implements DBOperations.StatisticsAsyncResponse {

    /**
     * 24 hours of 3600 seconds: the value axis top and the clip for sleeps.
     */
    private static final int SECONDS_PER_DAY = 86400;

    private LocalDate mDate; // the day shown
    private DateTimeFormatter dateFormatter;
    private Button dateButton;
    private BarChart chart;
    private TextView feedingsTv, wetDiapersTv, dirtyDiapersTv, daySleepTv, nightSleepTv;

    /**
     * Empty public constructor
     */
    public StatisticsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later in onActivityCreated through getView.
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View root = getView();
        dateButton = root.findViewById(R.id.statistics_date_button);
        chart = root.findViewById(R.id.statistics_chart);
        feedingsTv = root.findViewById(R.id.statistics_feedings);
        wetDiapersTv = root.findViewById(R.id.statistics_wet_diapers);
        dirtyDiapersTv = root.findViewById(R.id.statistics_dirty_diapers);
        daySleepTv = root.findViewById(R.id.statistics_day_sleep);
        nightSleepTv = root.findViewById(R.id.statistics_night_sleep);

        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        DateTimeFormatter timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getContext()));

        // The value axis holds seconds of the day
        chart.getAxisLeft().setAxisMaximum(SECONDS_PER_DAY);
        // Turns the axis' seconds of the day into clock times in the device format.
        chart.getAxisLeft().setValueFormatter(new HourAxisValueFormatter(timeFormatter));
        final String[] barNames = getResources().getStringArray(R.array.statistics_bars);
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // x 0, 1 and 2 index the statistics_bars names.
                return barNames[(int) value];
            }
        });
        // Shows the tapped bar's value as a clock time.
        chart.setMarker(new CustomMarkerView(getContext(), R.layout.custom_marker_view, timeFormatter));

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months start at 0, LocalDate months at 1
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // The new day replaces the old and is queried at once.
                        mDate = LocalDate.of(y, m + 1, d);
                        loadDay();
                    }
                }, mDate.getYear(), mDate.getMonthValue() - 1, mDate.getDayOfMonth()).show();
            }
        });

        // Today in the device's zone.
        mDate = LocalDate.now();
        loadDay();
    }

    /**
     * Asks for the records of mDate, and for the sleeps that began before it and ended in it or
     * have not ended yet.
     */
    private void loadDay() {
        dateButton.setText(mDate.format(dateFormatter));
        String day = mDate.toString();
        // Any row dated the day matches, and also a title 7 row that began earlier and ends on or
        // after the day or has no end; ISO dates compare as text in date order, so end_date >= day
        // works.
        String selection = "baby_id = ? AND (date = ? OR (title = 7 AND date < ?"
                + " AND (end_date >= ? OR end_date IS NULL OR end_date = '')))";
        // The four arguments fill the placeholders in order: baby id, then the day three times;
        // rows come back in onDataReceived.
        new DBOperations(getActivity(), this).getData(selection,
                String.valueOf(MainActivity.current_baby_id), day, day, day);
    }

    @Override
    public void onDataReceived(Cursor cursor) {
        int feedings = 0, wetDiapers = 0, dirtyDiapers = 0, daySleep = 0, nightSleep = 0;
        // The night runs from nightTimeStart to dayTimeStart, in seconds of the day
        int nightStart = LocalTime.parse(MainActivity.nightTimeStart).toSecondOfDay();
        // Times are stored as hours and minutes, e.g. 21:00 gives 75600.
        int nightEnd = LocalTime.parse(MainActivity.dayTimeStart).toSecondOfDay();
        // Sleep times are offsets from this midnight, so a sleep begun the day before has a
        // negative start.
        LocalDateTime dayStart = mDate.atStartOfDay();
        // Single times are added newest first, so the chart draws the tallest bar first and each
        // shorter one stays visible over it
        ArrayList<BarEntry> feedingEntries = new ArrayList<>();
        ArrayList<BarEntry> diaperEntries = new ArrayList<>();
        // Sleep bar segments from midnight: awake, asleep, awake, asleep ...
        ArrayList<Float> sleepSegments = new ArrayList<>();
        // End of the last counted sleep, in seconds from midnight.
        int awakeFrom = 0;

        // Rows come oldest first
        while (cursor.moveToNext()) {
            int title = cursor.getInt(cursor.getColumnIndex("title"));
            LocalDateTime start = LocalDateTime.of(LocalDate.parse(cursor.getString(cursor.getColumnIndex("date"))),
                    LocalTime.parse(cursor.getString(cursor.getColumnIndex("time"))));
            switch (title) {
                case RecContract.RecEntry.DIAPER_WET:
                    wetDiapers++;
                    // y is the time of day in seconds, so each bar reaches up to its moment.
                    diaperEntries.add(0, new BarEntry(2, start.toLocalTime().toSecondOfDay()));
                    break;
                case RecContract.RecEntry.DIAPER_DIRTY:
                    dirtyDiapers++;
                    diaperEntries.add(0, new BarEntry(2, start.toLocalTime().toSecondOfDay()));
                    break;
                case RecContract.RecEntry.SLEEP:
                    // An unfinished sleep lasts until now; only the part within the day counts,
                    // and a part already covered by an earlier sleep is not counted again
                    String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
                    LocalDateTime end = endDate == null || endDate.isEmpty() ? LocalDateTime.now()
                            : LocalDateTime.of(LocalDate.parse(endDate),
                            LocalTime.parse(cursor.getString(cursor.getColumnIndex("end_time"))));
                    // A previous sleep ending at 3600 and this one running from 3000 gives from
                    // 3600, so the overlap is left out; a start the day before is lifted to 0 or
                    // awakeFrom.
                    int from = (int) Math.max(awakeFrom, ChronoUnit.SECONDS.between(dayStart, start));
                    // Cuts off the part after the day's end, for a sleep that runs past midnight
                    // or is still running.
                    int to = (int) Math.min(SECONDS_PER_DAY, ChronoUnit.SECONDS.between(dayStart, end));
                    // A sleep wholly before awakeFrom or outside the day adds nothing.
                    if (to > from) {
                        // The awake gap since the last sleep, then the asleep length, keep the
                        // alternating order.
                        sleepSegments.add((float) (from - awakeFrom));
                        sleepSegments.add((float) (to - from));
                        // With night 75600 to 21600, a sleep from 0 to 3600 falls wholly in the
                        // night part before 06:00.
                        int night = secondsWithin(from, to, nightStart, nightEnd);
                        nightSleep += night;
                        daySleep += to - from - night;
                        awakeFrom = to;
                    }
                    break;
                default: // titles 0, 1, 2, 3 and 6 are feedings
                    feedings++;
                    feedingEntries.add(0, new BarEntry(0, start.toLocalTime().toSecondOfDay()));
            }
        }
        cursor.close();

        // The library takes a stacked entry as a float array; with no sleep the array is empty.
        float[] sleepVals = new float[sleepSegments.size()];
        for (int i = 0; i < sleepVals.length; i++)
            sleepVals[i] = sleepSegments.get(i);
        ArrayList<BarEntry> sleepEntries = new ArrayList<>();
        sleepEntries.add(new BarEntry(1, sleepVals));

        BarDataSet feedingSet = new BarDataSet(feedingEntries);
        feedingSet.setColors(Color.rgb(0xEF, 0x6C, 0x00), Color.rgb(0xFF, 0xB7, 0x4D));
        BarDataSet sleepSet = new BarDataSet(sleepEntries);
        // The two colors alternate over the stack values, so awake segments get the first and
        // asleep ones the second.
        sleepSet.setColors(Color.rgb(0xE0, 0xE0, 0xE0), Color.rgb(0x30, 0x3F, 0x9F));
        BarDataSet diaperSet = new BarDataSet(diaperEntries);
        diaperSet.setColors(Color.rgb(0x00, 0x89, 0x7B), Color.rgb(0x80, 0xCB, 0xC4));
        // One data set per bar, matching the x values 0, 1 and 2.
        chart.setData(new BarData(feedingSet, sleepSet, diaperSet));

        feedingsTv.setText(getString(R.string.statistics_feedings, feedings));
        wetDiapersTv.setText(getString(R.string.statistics_wet_diapers, wetDiapers));
        dirtyDiapersTv.setText(getString(R.string.statistics_dirty_diapers, dirtyDiapers));
        // Seconds into hours and minutes, e.g. 5400 gives 1 and 30.
        daySleepTv.setText(getString(R.string.statistics_day_sleep, daySleep / 3600, daySleep % 3600 / 60));
        nightSleepTv.setText(getString(R.string.statistics_night_sleep, nightSleep / 3600, nightSleep % 3600 / 60));
    }

    /**
     * Seconds of [from, to) that fall in [start, end); a range with start after end runs over
     * midnight, e.g. 21:00 to 06:00.
     */
    private static int secondsWithin(int from, int to, int start, int end) {
        if (start > end)
            return secondsWithin(from, to, start, SECONDS_PER_DAY) + secondsWithin(from, to, 0, end);
        // Overlap length, 0 when the ranges do not meet; e.g. 3600 to 7200 against 0 to 21600
        // gives 3600.
        return Math.max(0, Math.min(to, end) - Math.max(from, start));
    }
}
