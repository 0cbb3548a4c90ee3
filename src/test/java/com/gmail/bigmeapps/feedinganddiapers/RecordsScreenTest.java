package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RecordsScreenTest extends AppTestBase {

    // Spinner positions of the new record dialog (they are the record kinds)
    private static final int LEFT = 0, BOTTLE = 2, WET = 4;

    @Test
    public void recordsTabListsNewestFirstAndFilterNarrowsToCheckedKinds() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, "08:00");
        add(activity, WET, "09:00");
        add(activity, LEFT, "10:00");

        RecyclerView list = openRecordsTab(activity, 1, R.id.recyclerView);
        assertEquals(Arrays.asList("Left breast", "Wet diaper", "Bottle"), texts(list, R.id.rec_title));

        activity.findViewById(R.id.show_filter_dialog_button).performClick();
        settle();
        AlertDialog filter = dialog(activity, FilterDialogFragment.class);
        ((CheckBox) filter.findViewById(R.id.bottle_check_box)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.left_breast_check_box)).setChecked(true);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("Left breast", "Bottle"), texts(list, R.id.rec_title));
        assertEquals(activity.getString(R.string.filter_is_on),
                ((TextView) activity.findViewById(R.id.filter_tv)).getText().toString());
    }

    @Test
    public void feedingsTabGroupsCloseFeedingsAndATapListsThem() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, "08:00");
        add(activity, LEFT, "08:10");

        RecyclerView groups = openRecordsTab(activity, 0, R.id.est_feeds_recyclerView);
        assertEquals(Arrays.asList("Breast and bottle"), texts(groups, R.id.est_feeds_title));

        groups.getChildAt(0).performClick();
        settle();
        Dialog shown = dialog(activity, ShowRecordsInEstRecDialogFragment.class);
        assertEquals(Arrays.asList("Bottle", "Left breast"),
                texts((RecyclerView) shown.findViewById(R.id.rec_dialog_rv), R.id.rec_title));
    }

    @Test
    public void feedingsInsideTheChosenPeriodFormOneEstimatedFeedingOutsideItTwo() {
        // Position 5 of est_feed_periods, "60 minutes", stored as the settings screen stores it
        PersistentStorage.getInstance(RuntimeEnvironment.getApplication())
                .addIntProperty(MainActivity.ESTIMATED_FEEDING_TIME_LAPSE_INDEX, 5);
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, "08:00");
        add(activity, LEFT, "08:40");
        add(activity, BOTTLE, "10:00");

        RecyclerView groups = openRecordsTab(activity, 0, R.id.est_feeds_recyclerView);
        assertEquals(Arrays.asList("Bottle", "Breast and bottle"), texts(groups, R.id.est_feeds_title));
    }

    @Test
    public void undoOfADeletionBringsTheRecordBackToTheList() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, "08:00");
        RecyclerView list = openRecordsTab(activity, 1, R.id.recyclerView);
        texts(list, R.id.rec_title);

        list.getChildAt(0).performClick();
        settle();
        ((AlertDialog) dialog(activity, EditRecordDialogFragment.class)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, texts(list, R.id.rec_title).size());

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertEquals(Arrays.asList("Bottle"), texts(list, R.id.rec_title));
    }

    /** Adds a record of the given kind on 2024-03-10 at the given time through the FAB's dialog. */
    private static void add(MainActivity activity, int kind, String time) {
        activity.findViewById(R.id.fab).performClick();
        settle();
        AlertDialog dialog = dialog(activity, AddNewRecordDialogFragment.class);
        ((Spinner) dialog.findViewById(R.id.rec_spinner)).setSelection(kind);
        settle();
        ((TextView) dialog.findViewById(R.id.date)).setText(
                LocalDate.of(2024, 3, 10).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)));
        ((TextView) dialog.findViewById(R.id.time)).setText(
                LocalTime.parse(time).format(AppUtils.getTimeFormatter(DateFormat.is24HourFormat(activity))));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the records screen from the bottom navigation and shows the tab at the position. */
    private static RecyclerView openRecordsTab(MainActivity activity, int tab, int listId) {
        activity.bottomNavigationView.setSelectedItemId(R.id.all_records);
        settle();
        ((ViewPager) activity.findViewById(R.id.records_view_pager)).setCurrentItem(tab);
        settle();
        return activity.findViewById(listId);
    }

    /** Lays the list out and reads the text of the given view of each row, top to bottom. */
    private static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
