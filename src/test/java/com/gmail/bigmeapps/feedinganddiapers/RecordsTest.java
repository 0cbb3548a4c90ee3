package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsTest extends AppTestBase {

    @Test
    public void eachKindAddedThroughTheFabDialogShowsOnTheHomeScreen() {
        MainActivity activity = launchWithBaby("Anna");
        String[] titles = activity.getResources().getStringArray(R.array.spinner_entries);
        String[][] typed = {{"5"}, {"7"}, {"120"}, {}, {}, {}, {"3", "4"}, {}};
        String[] shown = {"Left 05:00", "Right 07:00", "120 ml", "", "", "", "Left 03:00\nRight 04:00", " till "};
        for (int kind = 0; kind < 8; kind++) {
            add(activity, kind, LocalTime.of(8, kind), typed[kind]);
            String home = text(activity, kind == 4 || kind == 5 ? R.id.main_diapers_tv
                    : kind == 7 ? R.id.main_sleep_tv : R.id.main_feeding_tv);
            assertTrue(home, home.startsWith(titles[kind] + "\n") && home.contains(shown[kind]));
        }
    }

    @Test
    public void aSleepThatEndsBeforeItStartsIsRefused() {
        MainActivity activity = launchWithBaby("Anna");
        AlertDialog dialog = openAddDialog(activity, 7);
        pickDate(dialog.findViewById(R.id.sleep_end_date_et), LocalDate.now().minusDays(1));
        assertEquals(activity.getString(R.string.error_sleep_end_precedes_start),
                ((TextView) dialog.findViewById(R.id.sleep_error_tv)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.main_no_records), text(activity, R.id.main_sleep_tv));
    }

    @Test
    public void aRecordIsEditedFromTheRecordsList() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, 2, LocalTime.of(8, 0), "120");
        RecyclerView list = recordsList(activity);
        row(list, 0).performClick();
        settle();
        AlertDialog dialog = dialog(activity, EditRecordDialogFragment.class);
        TextView quantity = dialog.findViewById(R.id.quantity_et);
        assertEquals("120", quantity.getText().toString());
        quantity.setText("150");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("150 ml", ((TextView) row(list, 0).findViewById(R.id.durTv)).getText().toString());
        activity.bottomNavigationView.setSelectedItemId(R.id.home);
        settle();
        assertTrue(text(activity, R.id.main_feeding_tv).contains("150 ml"));
    }

    @Test
    public void deletingTheLatestOfItsKindShowsTheOneBeforeOnTheHomeScreen() {
        MainActivity activity = launchWithBaby("Anna");
        for (int hour = 8; hour <= 10; hour++) {
            add(activity, 4, LocalTime.of(hour, 0));
        }
        RecyclerView list = recordsList(activity);
        delete(activity, list, 1); // 9:00, not the latest
        delete(activity, list, 0); // 10:00, the latest
        assertEquals(1, list.getAdapter().getItemCount());

        activity.bottomNavigationView.setSelectedItemId(R.id.home);
        settle();
        assertTrue(text(activity, R.id.main_diapers_tv).contains(time(activity, LocalTime.of(8, 0))));
    }

    /** Adds a record of the kind through the FAB dialog at the time given, typing the values into its fields. */
    static void add(MainActivity activity, int kind, LocalTime time, String... values) {
        int[][] fields = {{R.id.duration_et}, {R.id.duration_et}, {R.id.quantity_et}, {}, {}, {},
                {R.id.left_dur_et, R.id.right_dur_et}, {}};
        AlertDialog dialog = openAddDialog(activity, kind);
        ((TextView) dialog.findViewById(R.id.time)).setText(time(activity, time));
        for (int i = 0; i < values.length; i++) {
            ((TextView) dialog.findViewById(fields[kind][i])).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static AlertDialog openAddDialog(MainActivity activity, int kind) {
        activity.findViewById(R.id.fab).performClick();
        settle();
        AlertDialog dialog = dialog(activity, AddNewRecordDialogFragment.class);
        ((Spinner) dialog.findViewById(R.id.rec_spinner)).setSelection(kind);
        settle();
        return dialog;
    }

    private static void delete(MainActivity activity, RecyclerView list, int position) {
        row(list, position).performClick();
        settle();
        AlertDialog edit = dialog(activity, EditRecordDialogFragment.class);
        edit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The all records tab's list, opened through the bottom navigation. */
    static RecyclerView recordsList(MainActivity activity) {
        activity.bottomNavigationView.setSelectedItemId(R.id.all_records);
        settle();
        ((TabLayout) activity.findViewById(R.id.records_tabs)).getTabAt(1).select();
        settle();
        Fragment records = activity.getSupportFragmentManager().findFragmentByTag("MainRecordsFragment");
        for (Fragment tab : records.getChildFragmentManager().getFragments()) {
            if (tab instanceof RecordsTabTwoFragment) {
                return tab.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no records tab");
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String time(MainActivity activity, LocalTime time) {
        return time.format(AppUtils.getTimeFormatter(DateFormat.is24HourFormat(activity)));
    }

    /** Picks the date in the date picker that a tap on the field opens. */
    static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks the time in the time picker that a tap on the field opens. */
    static void pickTime(View field, LocalTime time) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
