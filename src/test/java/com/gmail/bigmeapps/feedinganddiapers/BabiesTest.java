/*
 * Exercises baby profiles through the toolbar spinner of the main screen, whose entries are the
 * babies followed by a last "add baby" entry that opens AddNewBabyDialogFragment. The tests cover
 * a refused empty name, a refused duplicate, and switching between two babies. Picking another
 * baby starts MainActivity again, and the rebuilt screen shows that baby's records and toolbar
 * color. addBabyDialog, spinner, toolbarColor and color are small lookups shared by the tests.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BabiesTest extends AppTestBase {

    @Test
    public void anEmptyNameIsRefusedAndTheBabyIsAddedOnceNamed() {
        MainActivity activity = launch();
        AlertDialog dialog = dialog(activity, AddNewBabyDialogFragment.class);
        // Pressing OK with the name left empty must keep the dialog open and put the
        // required-field error on the name's wrapper layout.
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.required_field),
                ((TextInputLayout) dialog.findViewById(R.id.baby_name_wrapper)).getError().toString());

        saveBaby(dialog, "Anna");
        assertFalse(dialog.isShowing());
        assertEquals("Anna", spinner(activity).getSelectedItem());
    }

    @Test
    public void theSameNameAndBirthDateAgainIsRefused() {
        MainActivity activity = launchWithBaby("Anna");
        saveBaby(addBabyDialog(activity), "Anna");

        // The expected toast puts today's date after the name, so it relies on the duplicate
        // carrying today's date.
        assertEquals(activity.getString(R.string.profile) + "Anna, " + LocalDate.now() + "\""
                + activity.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(2, spinner(activity).getCount()); // Anna and "add baby"
        // The refused save leaves two entries and moves the selection back to Anna at position 0,
        // not onto the "add baby" entry.
        assertEquals(0, spinner(activity).getSelectedItemPosition());
    }

    @Test
    public void aSecondBabyWithItsOwnThemeIsPickedInTheToolbarWithItsDataAndTheme() {
        MainActivity activity = launchWithBaby("Anna");
        add(activity, 4, LocalTime.of(8, 0));
        saveBaby(addBabyDialog(activity), "Ben");
        // Ben starts with no records, so Anna's diaper change at 8:00 must not show on his screen.
        assertEquals(activity.getString(R.string.main_no_records), text(activity, R.id.main_diapers_tv));

        // Ben's theme is the first of the settings' list
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_theme_card).performClick();
        AlertDialog themes = latestDialog();
        themes.getListView().setItemChecked(0, true);
        ok(themes);

        // A fresh launch still selects Ben, so the chosen baby survives a restart.
        activity = launch();
        assertEquals("Ben", spinner(activity).getSelectedItem());
        assertEquals(color(activity, R.color.indigo_primary), toolbarColor(activity));

        spinner(activity).setSelection(0);
        settle();
        // Choosing another baby is not redrawn in place: MainActivity is started again, and the
        // test builds that started intent.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        settle();
        assertEquals("Anna", spinner(activity).getSelectedItem());
        assertEquals(color(activity, R.color.purple_primary), toolbarColor(activity));
        assertTrue(text(activity, R.id.main_diapers_tv).startsWith(activity.getString(R.string.wet_diaper)));
    }

    private static AlertDialog addBabyDialog(MainActivity activity) {
        Spinner spinner = spinner(activity);
        // The last position is the "add baby" entry: with Anna alone the count is 2, so position 1
        // is selected, and settle lets the listener show the dialog.
        spinner.setSelection(spinner.getCount() - 1);
        settle();
        return dialog(activity, AddNewBabyDialogFragment.class);
    }

    private static Spinner spinner(MainActivity activity) {
        return activity.findViewById(R.id.spinner_baby_nav);
    }

    private static int toolbarColor(MainActivity activity) {
        // The cast holds only while the toolbar background is a plain ColorDrawable; any other
        // drawable throws ClassCastException here.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private static int color(MainActivity activity, int id) {
        return ContextCompat.getColor(activity, id);
    }
}
