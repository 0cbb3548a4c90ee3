/*
 * Drives the home screen of MainActivity: tapping the latest entries to edit them, undoing a
 * deletion from the snackbar, the two-sided breastfeeding timer with its stop at the maximum and
 * its tie to one baby, and the sleep button. run moves Robolectric's clock forward by whole
 * minutes and then lets due work run, so timers see real elapsed time. records reads the stored
 * rows back through DBOperations into Record objects. The English texts compared below are the
 * app's default strings.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen. The app and its date library run on Robolectric's clock here, so wall-clock
 * time moves with the timer's SystemClock.
 */
@Config(instrumentedPackages = {"org.threeten.bp", "com.gmail.bigmeapps.feedinganddiapers"})
public class MainFragmentTest extends AppTestBase {

    @Test
    public void aTapOnTheLatestFeedingOrDiaperChangeOpensItsEditDialog() {
        MainActivity activity = launchWithBaby("Anna");
        // The spinner position in each edit dialog equals the title id used here: 0 for the
        // feeding, 5 for the diaper change.
        add(activity, 0, LocalTime.of(8, 0), "15");
        add(activity, 5, LocalTime.of(8, 5));

        activity.findViewById(R.id.main_feeding_tv).performClick();
        settle();
        AlertDialog edit = dialog(activity, EditRecordDialogFragment.class);
        assertEquals(0, ((Spinner) edit.findViewById(R.id.rec_spinner)).getSelectedItemPosition());
        assertEquals("15", text(edit, R.id.duration_et));
        // The first dialog is cancelled so the next lookup finds the diaper's own edit dialog.
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        activity.findViewById(R.id.main_diapers_tv).performClick();
        settle();
        edit = dialog(activity, EditRecordDialogFragment.class);
        assertEquals(5, ((Spinner) edit.findViewById(R.id.rec_spinner)).getSelectedItemPosition());
    }

    @Test
    public void deletionOnTheHomeScreenCanBeUndone() {
        MainActivity activity = launchWithBaby("Anna");
        ok(addDialog(activity, 0));
        delete(activity, activity.findViewById(R.id.main_feeding_tv));
        assertEquals("No records yet", text(activity, R.id.main_feeding_tv));

        activity.findViewById(R.id.snackbar_action).performClick();
        settle();
        // Undo brings the left-breast feeding back both on screen and in storage as one record.
        assertTrue(text(activity, R.id.main_feeding_tv).startsWith("Left breast\n"));
        assertEquals(1, records(activity).size());
    }

    @Test
    public void timerForTwoSidesStoresOneBothBreastsRecordAtTheStart() {
        MainActivity activity = launchWithBaby("Anna");
        // Captured before the first tap, so the stored date and the time truncated to the minute
        // match the timer's start.
        LocalDateTime start = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
        activity.findViewById(R.id.main_timer_left_btn).performClick();
        // 10 minutes left and then 5 right give 600 and 300 seconds, kept in a single record with
        // title 6 rather than two records.
        run(10);
        activity.findViewById(R.id.main_timer_right_btn).performClick();
        run(5);
        activity.findViewById(R.id.main_timer_finish_btn).performClick();
        settle();

        List<Record> records = records(activity);
        assertEquals(1, records.size());
        Record record = records.get(0);
        assertEquals(6, record.getTitle_id());
        assertEquals(600, record.getDurLeft());
        assertEquals(300, record.getDurRight());
        assertEquals(start.toLocalDate().toString(), record.getDate());
        assertEquals(start.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString(), record.getTime());
        assertEquals(View.GONE, activity.findViewById(R.id.main_timer_tv).getVisibility());
    }

    @Test
    public void sideStopsByItselfAtTheMaximum() {
        // No maximum stored: 60 minutes
        MainActivity activity = launchWithBaby("Anna");
        activity.findViewById(R.id.main_timer_left_btn).performClick();
        // 70 minutes pass but the side stops at 60: the button reads "Start left" again and the
        // record holds 3600 seconds, not 4200.
        run(70);
        assertEquals("Start left", text(activity, R.id.main_timer_left_btn));
        activity.findViewById(R.id.main_timer_finish_btn).performClick();
        settle();

        Record record = records(activity).get(0);
        assertEquals(0, record.getTitle_id());
        assertEquals(3600, record.getDurLeft());
    }

    @Test
    public void timerIsKeptForItsBabyAndNotShownForAnother() {
        MainActivity activity = launchWithBaby("Anna");
        activity.findViewById(R.id.main_timer_left_btn).performClick();
        run(2);

        Spinner babies = activity.findViewById(R.id.spinner_baby_nav);
        // Position 1 is the "Add baby" entry while Anna is the only baby.
        babies.setSelection(1); // "Add baby"
        settle();
        saveBaby(dialog(activity, AddNewBabyDialogFragment.class), "Ben");
        assertEquals("Ben", MainActivity.current_baby_name);
        // Ben has no timer of his own, so no timer text is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.main_timer_tv).getVisibility());
        assertEquals("Start left", text(activity, R.id.main_timer_left_btn));

        run(1);
        babies.setSelection(0);
        settle();
        assertEquals("Anna", MainActivity.current_baby_name);
        // Anna's timer kept running while Ben was shown: 2 minutes before the switch plus 1 after
        // read 03:00, and the button still offers Pause.
        assertEquals("Left 03:00  Right 00:00", text(activity, R.id.main_timer_tv));
        assertEquals("Pause", text(activity, R.id.main_timer_left_btn));
    }

    @Test
    public void sleepButtonStartsASleepNowAndEndsIt() {
        MainActivity activity = launchWithBaby("Anna");
        // Truncated to the minute because the stored times are compared at minute precision.
        LocalDateTime start = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime().truncatedTo(ChronoUnit.MINUTES);
        activity.findViewById(R.id.main_sleep_btn).performClick();
        settle();
        assertTrue(text(activity, R.id.main_sleep_tv).startsWith(activity.getString(R.string.sleeping_in_process) + "\n"));
        assertEquals("End sleep", text(activity, R.id.main_sleep_btn));
        run(30);
        AlertDialog add = addDialog(activity, 7);
        // Thirty minutes in, a new sleep entry's end time field shows the running sleep's start
        // time.
        assertEquals(time(activity, start.toLocalTime()), text(add, R.id.sleep_end_time_et));
        add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        run(60);
        activity.findViewById(R.id.main_sleep_btn).performClick();
        settle();
        Record sleep = records(activity).get(0);
        // 30 plus 60 minutes have passed, so the sleep ends 90 minutes after its start; the end
        // date is derived too, since the end may fall on the next day.
        LocalDateTime end = start.plusMinutes(90);
        assertEquals(start.toLocalTime().toString(), sleep.getTime());
        assertEquals(end.toLocalDate().toString(), sleep.getEndDate());
        assertEquals(end.toLocalTime().toString(), sleep.getEndTime());
        String home = text(activity, R.id.main_sleep_tv);
        assertTrue(home, home.startsWith("Sleep\n") && home.contains(" till ") && home.contains(time(activity, end.toLocalTime())));
        assertEquals("Start sleep", text(activity, R.id.main_sleep_btn));
    }

    /** Lets the given minutes pass at once, as while the screen is off, and then the due work run. */
    private static void run(int minutes) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        settle();
    }

    /** The stored records, read with the app's own query. */
    private static List<Record> records(MainActivity activity) {
        final List<Record> records = new ArrayList<>();
        new DBOperations(activity, new DBOperations.EstimatedFeedingsAsyncResponse() {
            @Override
            public void onDataReceived(Cursor c) {
                while (c.moveToNext()) {
                    // feeding_duration becomes the left duration and both_right_duration the right
                    // one; end date and time go in through setters.
                    Record r = new Record(c.getInt(c.getColumnIndex("baby_id")), c.getString(c.getColumnIndex("date")),
                            c.getString(c.getColumnIndex("time")), c.getInt(c.getColumnIndex("title")),
                            c.getInt(c.getColumnIndex("feeding_duration")), c.getInt(c.getColumnIndex("both_right_duration")));
                    r.setEndDate(c.getString(c.getColumnIndex("end_date")));
                    r.setEndTime(c.getString(c.getColumnIndex("end_time")));
                    records.add(r);
                }
                c.close();
            }
        }).getData(null);
        settle();
        return records;
    }
}
