/*
 * Robolectric tests of adding, checking, editing and deleting records through the main activity's
 * dialogs, with the results checked on the home screen cards. Records are added by spinner
 * position. Each home card is expected to start with the latest record's title line and to contain
 * its details. The last test opens a different dialog before each rotation to check that the home
 * screen and the record dialog still work afterwards.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordsTest extends AppTestBase {

    @Test
    public void eachKindAddedThroughTheFabDialogShowsOnTheHomeScreen() {
        MainActivity activity = launchWithBaby("Anna");
        String[] titles = activity.getResources().getStringArray(R.array.spinner_entries);
        // typed holds the fields entered for each of the eight spinner positions, and shown holds
        // the text the card must contain. For example, position 6 with 3 and 4 is expected to show
        // "Left 03:00" and "Right 04:00" on two lines.
        String[][] typed = {{"5"}, {"7"}, {"120"}, {}, {}, {}, {"3", "4"}, {}};
        // The empty strings for positions 3 to 5 match any card, so only the title line is checked
        // for them.
        String[] shown = {"Left 05:00", "Right 07:00", "120 ml", "", "", "", "Left 03:00\nRight 04:00", " till "};
        for (int kind = 0; kind < 8; kind++) {
            // The minute equals the kind, giving times from 8:00 to 8:07, so each record is the
            // newest when it is added.
            add(activity, kind, LocalTime.of(8, kind), typed[kind]);
            // Positions 4 and 5 appear on the diaper card, position 7 on the sleep card, and all
            // others on the feeding card.
            String home = text(activity, kind == 4 || kind == 5 ? R.id.main_diapers_tv
                    : kind == 7 ? R.id.main_sleep_tv : R.id.main_feeding_tv);
            // The card text is passed as the assertion message so that a failure shows what was
            // shown.
            assertTrue(home, home.startsWith(titles[kind] + "\n") && home.contains(shown[kind]));
        }
    }

    @Test
    public void aSleepThatEndsBeforeItStartsIsRefused() {
        MainActivity activity = launchWithBaby("Anna");
        // Position 7 opens the sleep dialog, and an end date of yesterday must show the error at
        // once, before OK is pressed.
        AlertDialog dialog = addDialog(activity, 7);
        pickDate(dialog.findViewById(R.id.sleep_end_date_et), LocalDate.now().minusDays(1));
        assertEquals(activity.getString(R.string.error_sleep_end_precedes_start), text(dialog, R.id.sleep_error_tv));

        ok(dialog);
        assertTrue(dialog.isShowing());
        // Because the refused dialog stays open, no sleep is stored and the card still reads "no
        // records".
        assertEquals(activity.getString(R.string.main_no_records), text(activity, R.id.main_sleep_tv));
    }

    @Test
    public void aRecordIsEditedFromTheRecordsList() {
        MainActivity activity = launchWithBaby("Anna");
        // Position 2 is the bottle, and its quantity of 120 is what the edit dialog is expected to
        // show.
        add(activity, 2, LocalTime.of(8, 0), "120");
        RecyclerView list = recordsTab(activity, 1, R.id.recyclerView);
        row(list, 0).performClick();
        settle();
        AlertDialog dialog = dialog(activity, EditRecordDialogFragment.class);
        TextView quantity = dialog.findViewById(R.id.quantity_et);
        assertEquals("120", quantity.getText().toString());
        quantity.setText("150");
        ok(dialog);

        // In the records list the bottle's quantity is shown in durTv together with its unit.
        assertEquals("150 ml", ((TextView) row(list, 0).findViewById(R.id.durTv)).getText().toString());
        // The home page is selected again to check that the feeding card picked up the edited
        // quantity.
        activity.bottomNavigationView.setSelectedItemId(R.id.home);
        settle();
        assertTrue(text(activity, R.id.main_feeding_tv).contains("150 ml"));
    }

    @Test
    public void deletingTheLatestOfItsKindShowsTheOneBeforeOnTheHomeScreen() {
        MainActivity activity = launchWithBaby("Anna");
        for (int hour = 8; hour <= 10; hour++) {
            // Position 4 is a wet diaper, added at 8:00, 9:00 and 10:00, so the list reads 10:00,
            // 9:00, 8:00.
            add(activity, 4, LocalTime.of(hour, 0));
        }
        RecyclerView list = recordsTab(activity, 1, R.id.recyclerView);
        // Deleting 9:00 first leaves 10:00 as the latest, and deleting 10:00 next leaves only 8:00
        // for the home card to fall back to.
        delete(activity, row(list, 1)); // 9:00, not the latest
        delete(activity, row(list, 0)); // 10:00, the latest
        assertEquals(1, list.getAdapter().getItemCount());

        activity.bottomNavigationView.setSelectedItemId(R.id.home);
        settle();
        assertTrue(text(activity, R.id.main_diapers_tv).contains(time(activity, LocalTime.of(8, 0))));
    }

    @Test
    public void recordDialogsOpenWhenTheDeviceTurnsLeaveTheHomeScreenWorking() {
        // A null intent starts the app as on a fresh install, where the new-baby dialog is shown
        // first.
        ActivityController<MainActivity> screen = start(MainActivity.class, null);
        saveBaby(dialog(screen.get(), AddNewBabyDialogFragment.class), "Anna");
        add(screen.get(), 2, LocalTime.of(8, 0));
        // Each tap opens a dialog that is still open when the next rotation happens.
        screen.get().findViewById(R.id.main_feeding_tv).performClick();
        settle();
        rotate(screen).findViewById(R.id.main_sleep_btn).performClick();
        settle();
        screen.get().findViewById(R.id.main_sleep_tv).performClick();
        settle();
        RecyclerView groups = recordsTab(rotate(screen), 0, R.id.est_feeds_recyclerView);
        layOut(groups).getChildAt(0).performClick();
        settle();
        // The wet-diaper dialog opened here must still be present after one more rotation, and its
        // OK must store the record.
        addDialog(rotate(screen), 4);

        MainActivity activity = rotate(screen);
        ok(dialog(activity, AddNewRecordDialogFragment.class));
        assertTrue(text(activity, R.id.main_feeding_tv).startsWith("Bottle\n"));
        assertTrue(text(activity, R.id.main_diapers_tv).startsWith("Wet diaper\n"));
    }

    private static View row(RecyclerView list, int position) {
        // Unlike the foods tests, position selects the row itself.
        return layOut(list).getChildAt(position);
    }
}
