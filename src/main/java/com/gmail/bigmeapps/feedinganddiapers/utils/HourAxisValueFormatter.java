/*
 * Formats chart axis values, read as seconds since midnight, as clock times with the formatter
 * given at construction. The value is cut to whole seconds and split into hours, minutes and
 * seconds.
 */
package com.gmail.bigmeapps.feedinganddiapers.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class HourAxisValueFormatter implements IAxisValueFormatter {

    private DateTimeFormatter mTimeFormatter;

    public HourAxisValueFormatter(DateTimeFormatter timeFormatter) {
        mTimeFormatter = timeFormatter;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getLocalTimeOfSeconds((long) value).format(mTimeFormatter);
    }

    private LocalTime getLocalTimeOfSeconds(long seconds) {
        int sec = (int) seconds;
        int hour = sec / 3600;
        int remainder = sec - hour * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;
        // Exactly 86400 seconds (hour 24) maps to midnight; e.g. 5430 instead gives hour 1, 30
        // minutes, 30 seconds.
        if (hour == 24)
            return LocalTime.of(0, 0, 0);
        return LocalTime.of(hour, mins, secs);
    }

}
