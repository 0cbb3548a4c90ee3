/*
 * Robolectric tests of the main activity's two record pages. Page 1 lists single records, and page
 * 0 groups feedings that fall close together into estimated feedings. Records are added through
 * the record dialog by spinner position and time of day. The tests then read row titles with
 * texts, open the filter and group dialogs, rebind one view holder to several positions, and undo
 * a deletion from the snackbar.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.threeten.bp.LocalTime;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecordsScreenTest extends AppTestBase {

    // Spinner positions of the new record dialog (they are the record kinds)
    private static final int LEFT = 0, RIGHT = 1, BOTTLE = 2, WET = 4, BOTH = 6;

    @Test
    public void recordsTabListsNewestFirstAndFilterNarrowsToCheckedKinds() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, LocalTime.of(8, 0));
        add(activity, WET, LocalTime.of(9, 0));
        add(activity, LEFT, LocalTime.of(10, 0));

        RecyclerView list = recordsTab(activity, 1, R.id.recyclerView);
        // The list is ordered newest first: 10:00 left breast, then 9:00 wet diaper, then 8:00
        // bottle.
        assertEquals(Arrays.asList("Left breast", "Wet diaper", "Bottle"), texts(list, R.id.rec_title));

        activity.findViewById(R.id.show_filter_dialog_button).performClick();
        settle();
        // Only the bottle and left-breast kinds are checked, so the wet diaper drops out while the
        // other two keep their order.
        AlertDialog filter = dialog(activity, FilterDialogFragment.class);
        ((CheckBox) filter.findViewById(R.id.bottle_check_box)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.left_breast_check_box)).setChecked(true);
        ok(filter);

        assertEquals(Arrays.asList("Left breast", "Bottle"), texts(list, R.id.rec_title));
        assertEquals(activity.getString(R.string.filter_is_on), text(activity, R.id.filter_tv));
    }

    @Test
    public void feedingsTabGroupsCloseFeedingsAndATapListsThem() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, LocalTime.of(8, 0));
        add(activity, LEFT, LocalTime.of(8, 10));

        RecyclerView groups = recordsTab(activity, 0, R.id.est_feeds_recyclerView);
        // The bottle at 8:00 and the left breast at 8:10 are ten minutes apart, so the default
        // period joins them into one mixed group.
        assertEquals(Arrays.asList("Breast and bottle"), texts(groups, R.id.est_feeds_title));

        groups.getChildAt(0).performClick();
        settle();
        Dialog shown = dialog(activity, ShowRecordsInEstRecDialogFragment.class);
        // The records of the tapped group are listed oldest first, the opposite of the records
        // page.
        assertEquals(Arrays.asList("Bottle", "Left breast"),
                texts((RecyclerView) shown.findViewById(R.id.rec_dialog_rv), R.id.rec_title));
    }

    @Test
    public void feedingsInsideTheChosenPeriodFormOneEstimatedFeedingOutsideItTwo() {
        // Position 5 of est_feed_periods, "60 minutes", stored as the settings screen stores it
        storage().addIntProperty(MainActivity.ESTIMATED_FEEDING_TIME_LAPSE_INDEX, 5);
        // With a 60-minute period, 8:00 and 8:40 fall within 40 minutes and form one group, while
        // 10:00 comes 80 minutes after 8:40 and stands alone.
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, LocalTime.of(8, 0));
        add(activity, LEFT, LocalTime.of(8, 40));
        add(activity, BOTTLE, LocalTime.of(10, 0));

        RecyclerView groups = recordsTab(activity, 0, R.id.est_feeds_recyclerView);
        // The newer group, the 10:00 bottle on its own, comes first.
        assertEquals(Arrays.asList("Bottle", "Breast and bottle"), texts(groups, R.id.est_feeds_title));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsNothingOfTheRecordItShowedBefore() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, LEFT, LocalTime.of(8, 0), "5");
        add(activity, RIGHT, LocalTime.of(9, 0));
        add(activity, BOTH, LocalTime.of(10, 0), "", "5");
        add(activity, BOTTLE, LocalTime.of(11, 0));
        add(activity, LEFT, LocalTime.of(11, 10));

        // Newest first: the 8:00 feeding, last, shows its duration; the others have none to show
        RecyclerView list = recordsTab(activity, 1, R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> records = list.getAdapter();
        // One holder is created and bound again and again, as a recycled row would be, so anything
        // left from an earlier binding stays visible.
        RecyclerView.ViewHolder row = records.createViewHolder(list, 0);
        for (int position = 0; position < 4; position++) {
            // Each pass binds position 4 first, the 8:00 left breast that has a duration, then the
            // position under test, which must set durTv back to GONE.
            records.bindViewHolder(row, 4);
            records.bindViewHolder(row, position);
            assertEquals(View.GONE, row.itemView.findViewById(R.id.durTv).getVisibility());
        }

        // The 11:00 group mixes bottle and breast and has no icon; the 10:00 one is breast only
        RecyclerView groups = recordsTab(activity, 0, R.id.est_feeds_recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> feedings = groups.getAdapter();
        row = feedings.createViewHolder(groups, 0);
        // Position 1 is bound before position 0, so any icon drawn for the breast-only group must
        // be removed when the mixed group is bound.
        feedings.bindViewHolder(row, 1);
        feedings.bindViewHolder(row, 0);
        assertNull(((ImageView) row.itemView.findViewById(R.id.est_feeds_label)).getDrawable());
    }

    @Test
    public void undoOfADeletionBringsTheRecordBackToTheList() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, BOTTLE, LocalTime.of(8, 0));
        RecyclerView list = recordsTab(activity, 1, R.id.recyclerView);
        // The titles are read once before the delete only so that the list has the row that
        // getChildAt(0) takes.
        texts(list, R.id.rec_title);

        delete(activity, list.getChildAt(0));
        assertEquals(0, texts(list, R.id.rec_title).size());

        // The snackbar's action view uses the Material library's id, and tapping it undoes the
        // deletion.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertEquals(Arrays.asList("Bottle"), texts(list, R.id.rec_title));
    }
}
