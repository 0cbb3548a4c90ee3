/*
 * Builds the clock-time formatter for charts: "HH:mm" for 24-hour mode, otherwise "h:mm a" with an
 * AM/PM marker, both in the device's default locale.
 */
package com.gmail.bigmeapps.feedinganddiapers.utils;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

public class AppUtils {

    public static DateTimeFormatter getTimeFormatter(boolean isClockMode24) {
        final DateTimeFormatter timeFormatter;
        if (isClockMode24)
            timeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault());
        else
            timeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault());
        return timeFormatter;
    }

}
