/*
 * Tests the health-record screen end to end through its dialog, as a user would use it. The setup
 * opens the screen from the main menu's medicines item once a baby exists, and keeps its
 * controller so a test can rotate it. Each test fills a HealthRecordDialogFragment, confirms it,
 * and then compares the texts shown in the records list.
 */
package com.gmail.bigmeapps.feedinganddiapers.healthcareactivitypackage;

import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.AppTestBase;
import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthCareTest extends AppTestBase {

    private ActivityController<HealthCareActivity> screen;
    private HealthCareActivity activity;

    /** Opens the screen as the main menu does, once a baby exists. */
    @Before
    public void openFromMainMenu() {
        MainActivity main = launchWithBaby("Anna");
        shadowOf(main).clickMenuItem(R.id.action_medicines);
        // The screen is started with the intent that the menu click recorded, so it gets the same
        // extras the main menu put in.
        screen = start(HealthCareActivity.class, shadowOf(main).getNextStartedActivity());
        activity = screen.get();
    }

    private AlertDialog openNew() {
        activity.findViewById(R.id.fab_health).performClick();
        settle();
        return dialog(activity, HealthRecordDialogFragment.class);
    }

    /**
     * Row indexes follow the order the list lays out its children, so row 0 is the first card on
     * screen.
     */
    private AlertDialog open(int row) {
        list().getChildAt(row).findViewById(R.id.health_rec_card).performClick();
        settle();
        return dialog(activity, HealthRecordDialogFragment.class);
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private RecyclerView list() {
        return layOut(activity.findViewById(R.id.health_records_rv));
    }

    /** The texts of the given view in every listed record. */
    private Set<String> shown(int id) {
        // The texts go into a set, so their order is ignored and equal texts in several rows count
        // once. The row-count checks catch duplicate rows.
        return new HashSet<>(texts(list(), id));
    }

    @Test
    public void medicineIsAddedEditedAndDeleted() {
        AlertDialog dialog = openNew();
        set(dialog, R.id.health_medicine_et, "Syrup");
        set(dialog, R.id.health_dose_et, "2.5");
        set(dialog, R.id.health_temperature_et, "38.5");
        ok(dialog);
        assertEquals(1, list().getChildCount());
        assertEquals(new HashSet<>(asList("Syrup")), shown(R.id.medicine_name_tv));
        assertEquals(new HashSet<>(asList("2.5")), shown(R.id.medicine_dose_tv));
        assertEquals(new HashSet<>(asList("38.5")), shown(R.id.temp_tv));

        // Only the dose is changed, so the check below shows that an edit replaces the stored dose
        // of that same record.
        dialog = open(0);
        set(dialog, R.id.health_dose_et, "5");
        ok(dialog);
        assertEquals(new HashSet<>(asList("5")), shown(R.id.medicine_dose_tv));

        // The neutral button only asks for confirmation. The record goes once the newest dialog is
        // confirmed, which leaves an empty list.
        open(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        ok(latestDialog());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void aRecordEditedWhileTheDeviceTurnsIsSaved() {
        AlertDialog dialog = openNew();
        set(dialog, R.id.health_medicine_et, "Syrup");
        ok(dialog);
        open(0);
        // Rotating recreates the activity, so the dialog is looked up again on the new activity
        // before it is edited.
        activity = rotate(screen);
        dialog = dialog(activity, HealthRecordDialogFragment.class);
        set(dialog, R.id.health_dose_et, "5");
        ok(dialog);
        // One row means the edit made across the rotation updated the record instead of adding
        // another.
        assertEquals(1, list().getChildCount());
        assertEquals(new HashSet<>(asList("5")), shown(R.id.medicine_dose_tv));
    }

    @Test
    public void fahrenheitChosenInTheDialogIsStoredAndShowsEveryTemperatureInFahrenheit() {
        // The first temperature is entered without touching the unit buttons.
        AlertDialog dialog = openNew();
        set(dialog, R.id.health_temperature_et, "37");
        ok(dialog);

        dialog = openNew();
        // The unit is switched before the temperature is typed, so 100.4 is read as Fahrenheit.
        dialog.findViewById(R.id.health_fahrenheit_rb).performClick();
        set(dialog, R.id.health_temperature_et, "100.4");
        ok(dialog);

        // 37 °C is 98.6 °F; 100.4 °F was stored as 38 °C and shows back as entered
        assertEquals(new HashSet<>(asList("98.6", "100.4")), shown(R.id.temp_tv));
        // The next dialog starts in °F
        assertTrue(((RadioButton) openNew().findViewById(R.id.health_fahrenheit_rb)).isChecked());
    }
}
