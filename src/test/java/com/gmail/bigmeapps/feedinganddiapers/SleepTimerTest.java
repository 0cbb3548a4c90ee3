/*
 * Robolectric tests of the sleep timer dialog, which is opened by tapping the home sleep card
 * while a sleep is running. launchWithRunningSleep starts the sleep with the home button and keeps
 * its start in the start field, read back from the main activity's static date and time strings.
 * Each test depends on that field being set first. pickTime works like the shared pickDate: it
 * taps a field and confirms the picker that opens.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SleepTimerTest extends AppTestBase {

    private LocalDateTime start;

    @Test
    public void aRunningSleepIsEditedInTheTimerDialog() {
        MainActivity activity = launchWithRunningSleep();
        AlertDialog dialog = openTimer(activity);
        // Both the date and the time are picked, so an hour earlier still works when it falls on
        // the day before.
        LocalDateTime earlier = start.minusHours(1);
        pickDate(dialog.findViewById(R.id.sleep_timer_date_et), earlier.toLocalDate());
        pickTime(dialog.findViewById(R.id.sleep_timer_time_et), earlier.toLocalTime());
        ((TextView) dialog.findViewById(R.id.sleep_timer_note_et)).setText("nap");
        ok(dialog);

        String home = text(activity, R.id.main_sleep_tv);
        // After editing, the card starts with the sleeping-in-process label, contains the new
        // start time and ends with the note on its own line.
        assertTrue(home, home.startsWith(activity.getString(R.string.sleeping_in_process) + "\n")
                && home.contains(time(activity, earlier.toLocalTime())) && home.endsWith("\nnap"));
    }

    @Test
    public void aStartInTheFutureIsRefused() {
        MainActivity activity = launchWithRunningSleep();
        AlertDialog dialog = openTimer(activity);
        // An hour after the current time puts the start in the future, and the error appears as
        // soon as it is picked.
        LocalDateTime future = LocalDateTime.now().plusHours(1);
        pickDate(dialog.findViewById(R.id.sleep_timer_date_et), future.toLocalDate());
        pickTime(dialog.findViewById(R.id.sleep_timer_time_et), future.toLocalTime());
        assertEquals(activity.getString(R.string.error_sleep_start_in_future), text(dialog, R.id.sleep_timer_error_tv));

        ok(dialog);
        assertTrue(dialog.isShowing());
        // Because the refused dialog stays open, the card still shows the original start time.
        assertTrue(text(activity, R.id.main_sleep_tv).contains(time(activity, start.toLocalTime())));
    }

    /** A sleep started now with the home screen's sleep button. */
    private MainActivity launchWithRunningSleep() {
        MainActivity activity = launchWithBaby("Anna");
        activity.findViewById(R.id.main_sleep_btn).performClick();
        settle();
        // The start is rebuilt from the ISO date and time strings that the sleep button stored in
        // the main activity.
        start = LocalDateTime.of(LocalDate.parse(MainActivity.sleepStartDate), LocalTime.parse(MainActivity.sleepStartTime));
        return activity;
    }

    private static AlertDialog openTimer(MainActivity activity) {
        activity.findViewById(R.id.main_sleep_tv).performClick();
        settle();
        return dialog(activity, SleepTimerDialogFragment.class);
    }

    /** Picks the time in the time picker that a tap on the field opens. */
    private static void pickTime(View field, LocalTime time) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute are set, so the picked time has whole-minute precision.
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
