/*
 * Robolectric tests of the account settings screen. Each setting is opened from its card, changed
 * in its dialog and confirmed with OK. The result is then checked both on the screen and in the
 * values that storage() returns, and sometimes again after a new launch or a new settings screen.
 * One test rotates while each of several dialogs is open, to check that OK on the recreated dialog
 * still saves. Another follows the bottle unit into the record dialog, and the last deletes the
 * account.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void nameAndBirthDateAreSavedAndAnEmptyNameIsRefused() {
        AccountSettingsActivity settings = openSettings(launchWithBaby("Anna"));

        settings.findViewById(R.id.settings_name_card).performClick();
        settle();
        AlertDialog nameDialog = dialog(settings, EditNameDialogFragment.class);
        EditText nameEt = nameDialog.findViewById(R.id.edit_name_et);
        nameEt.setText("");
        // OK with an empty name must leave the error on the input layout, and the same dialog is
        // then reused with a valid name.
        ok(nameDialog);
        assertEquals(settings.getString(R.string.required_field),
                ((TextInputLayout) nameDialog.findViewById(R.id.edit_name_text_input)).getError());
        nameEt.setText("Bella");
        ok(nameDialog);
        assertEquals("Bella", text(settings, R.id.settings_name_tv));

        pickDate(settings.findViewById(R.id.settings_date_card), LocalDate.of(2020, 3, 5));
        // The expected text is formatted with the short localized date style, so the check holds
        // in any locale.
        assertEquals(LocalDate.of(2020, 3, 5).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)),
                text(settings, R.id.settings_date_tv));

        // A new start reads the baby back from the database.
        launch();
        // After the new launch the name and the ISO birth date are read back into the main
        // activity's static fields.
        assertEquals("Bella", MainActivity.current_baby_name);
        assertEquals("2020-03-05", MainActivity.current_baby_date);
    }

    @Test
    public void themeIsAppliedButTheLastEntryOffersProToAFreeUser() {
        MainActivity main = launchWithBaby("Anna");
        AccountSettingsActivity settings = openSettings(main);
        String[] themes = settings.getResources().getStringArray(R.array.themes);

        settings.findViewById(R.id.settings_theme_card).performClick();
        AlertDialog dialog = latestDialog();
        // The last entry is the one held back from free users, so OK opens the pro dialog instead
        // of applying it.
        dialog.getListView().setItemChecked(themes.length - 1, true);
        ok(dialog);
        assertNotNull(dialog(settings, ProVersionDialogFragment.class));
        // After the refused choice the stored theme number is 3.
        assertEquals(3, storage().getIntProperty("current_theme_num"));

        settings.findViewById(R.id.settings_theme_card).performClick();
        dialog = latestDialog();
        dialog.getListView().setItemChecked(0, true);
        ok(dialog);
        // A new settings screen has to show the first theme's title, which it can only take from
        // the stored choice.
        assertEquals(themes[0], text(openSettings(main), R.id.settings_theme_title_tv));
    }

    @Test
    public void nightBoundsSetTheDayAroundThem() {
        AccountSettingsActivity settings = openSettings(launchWithBaby("Anna"));

        settings.findViewById(R.id.settings_day_night_card).performClick();
        settle();
        AlertDialog dialog = dialog(settings, ChangeDayNightDialogFragment.class);
        // The dialog opens with 21:00 as the start of the night.
        assertEquals(time(settings, LocalTime.of(21, 0)), text(dialog, R.id.night_from_time));
        ((TextView) dialog.findViewById(R.id.night_from_time)).setText(time(settings, LocalTime.of(22, 0)));
        ((TextView) dialog.findViewById(R.id.night_to_time)).setText(time(settings, LocalTime.of(7, 0)));
        ok(dialog);

        assertEquals("22:00", storage().getStringProperty("night_time_start"));
        assertEquals("07:00", storage().getStringProperty("night_time_end"));
        // The day is derived from the night: it starts one nanosecond after the night ends at
        // 07:00 and ends one nanosecond before the night starts at 22:00, giving
        // 07:00:00.000000001 and 21:59:59.999999999.
        assertEquals("07:00:00.000000001", storage().getStringProperty("day_time_start"));
        assertEquals("21:59:59.999999999", storage().getStringProperty("day_time_end"));
    }

    @Test
    public void estimatedFeedingPeriodIsSaved() {
        AccountSettingsActivity settings = openSettings(launchWithBaby("Anna"));
        String[] periods = settings.getResources().getStringArray(R.array.est_feed_periods);
        // The default period is entry 3 of est_feed_periods.
        assertEquals(periods[3], text(settings, R.id.settings_est_feeds_tv));

        settings.findViewById(R.id.settings_est_feeds_card).performClick();
        AlertDialog dialog = latestDialog();
        dialog.getListView().setItemChecked(1, true);
        ok(dialog);

        assertEquals(periods[1], text(settings, R.id.settings_est_feeds_tv));
        // The stored value is the chosen list position, 1, not a number of minutes, and the static
        // index matches it.
        assertEquals(1, storage().getIntProperty("estimated_feeding_lapse_minutes"));
        assertEquals(1, MainActivity.estimadedFeedingTimeLapseIndex);
    }

    @Test
    public void feedingTimerSettingsAreSavedAndShownAgain() {
        AccountSettingsActivity settings = openSettings(launchWithBaby("Anna"));
        // The timer is on by default.
        assertEquals(settings.getString(R.string.on_string), text(settings, R.id.settings_feed_timer_tv));

        settings.findViewById(R.id.settings_timer_card).performClick();
        settle();
        AlertDialog dialog = dialog(settings, BreastfeedingTimerDialogFragment.class);
        ((Spinner) dialog.findViewById(R.id.max_feed_period_spinner)).setSelection(3);
        settle();
        ((RadioButton) dialog.findViewById(R.id.time_count_end_rb)).setChecked(true);
        ((SwitchCompat) dialog.findViewById(R.id.timer_enable_switch)).setChecked(false);
        ok(dialog);

        assertEquals(settings.getString(R.string.off_string), text(settings, R.id.settings_feed_timer_tv));
        // Turning the switch off stores do_not_need_timer as true.
        assertTrue(storage().getBooleanProperty("do_not_need_timer"));
        // Spinner position 3 is stored as 90.
        assertEquals(90, storage().getIntProperty("max_breastfeeding_time"));
        // Choosing to count from the end stores record_breastfeeding_start_time as false.
        assertFalse(storage().getBooleanProperty("record_breastfeeding_start_time"));

        settings.findViewById(R.id.settings_timer_card).performClick();
        settle();
        dialog = dialog(settings, BreastfeedingTimerDialogFragment.class);
        // Opening the dialog again has to restore all three choices from storage.
        assertFalse(((SwitchCompat) dialog.findViewById(R.id.timer_enable_switch)).isChecked());
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.max_feed_period_spinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) dialog.findViewById(R.id.time_count_end_rb)).isChecked());
    }

    @Test
    public void settingsDialogsSaveWhatIsChosenAfterTheDeviceTurns() {
        ActivityController<AccountSettingsActivity> screen = settingsScreen(launchWithBaby("Anna"));

        // The name and day-night dialogs are edited after the rotation, while the timer and bottle
        // dialogs are changed before it, so both the rebuilt state and the kept state are checked.
        screen.get().findViewById(R.id.settings_name_card).performClick();
        settle();
        AccountSettingsActivity settings = rotate(screen);
        AlertDialog dialog = dialog(settings, EditNameDialogFragment.class);
        ((TextView) dialog.findViewById(R.id.edit_name_et)).setText("Bella");
        ok(dialog);
        assertEquals("Bella", text(settings, R.id.settings_name_tv));

        settings.findViewById(R.id.settings_day_night_card).performClick();
        settle();
        settings = rotate(screen);
        dialog = dialog(settings, ChangeDayNightDialogFragment.class);
        ((TextView) dialog.findViewById(R.id.night_from_time)).setText(time(settings, LocalTime.of(22, 0)));
        ok(dialog);
        assertEquals("22:00", storage().getStringProperty("night_time_start"));

        settings.findViewById(R.id.settings_timer_card).performClick();
        settle();
        ((SwitchCompat) dialog(settings, BreastfeedingTimerDialogFragment.class).findViewById(R.id.timer_enable_switch)).setChecked(false);
        // The switch was turned off before this rotation, so the recreated dialog has to keep that
        // state for OK to store "off".
        settings = rotate(screen);
        ok(dialog(settings, BreastfeedingTimerDialogFragment.class));
        assertEquals(settings.getString(R.string.off_string), text(settings, R.id.settings_feed_timer_tv));

        settings.findViewById(R.id.settings_bottle_card).performClick();
        settle();
        ((RadioButton) dialog(settings, BottleSettingsDialogFragment.class).findViewById(R.id.oz_rb)).setChecked(true);
        settings = rotate(screen);
        ok(dialog(settings, BottleSettingsDialogFragment.class));
        // Ounces are stored as bottle unit 1.
        assertEquals(1, storage().getIntProperty("bottle_units"));
    }

    @Test
    public void bottleInOuncesTakesDecimalsInTheRecordDialog() {
        MainActivity main = launchWithBaby("Anna");
        AccountSettingsActivity settings = openSettings(main);

        settings.findViewById(R.id.settings_bottle_card).performClick();
        settle();
        AlertDialog dialog = dialog(settings, BottleSettingsDialogFragment.class);
        ((RadioButton) dialog.findViewById(R.id.oz_rb)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.add_bottle_quantity_cb)).setChecked(true);
        ok(dialog);
        // Ticking add_bottle_quantity_cb stores add_bottle_quantity as true.
        assertTrue(storage().getBooleanProperty("add_bottle_quantity"));

        AlertDialog record = addDialog(main, 2);
        EditText quantity = record.findViewById(R.id.quantity_et);
        // With ounces chosen, the quantity field of the bottle record dialog takes decimal input.
        assertTrue((quantity.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        assertEquals(main.getString(R.string.oz_str), text(record, R.id.units_tv));
        quantity.setText("2.5");
        ok(record);
        // The feeding card shows the decimal quantity followed by the ounce label.
        assertTrue(text(main, R.id.main_feeding_tv).contains("2.5 " + main.getString(R.string.oz_str)));
    }

    @Test
    public void deletingTheAccountRemovesTheBabyAndRestartsTheApp() {
        AccountSettingsActivity settings = openSettings(launchWithBaby("Anna"));

        settings.findViewById(R.id.settings_delete_account_card).performClick();
        // OK on the confirmation dialog deletes the account.
        ok(latestDialog());

        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The app is restarted through an intent for MainActivity while the settings screen
        // finishes.
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The stored baby position becomes -1.
        assertEquals(-1, storage().getIntProperty("current_baby_position"));
        // No baby is left, so a new start asks for one.
        assertNotNull(dialog(launch(), AddNewBabyDialogFragment.class));
    }
}
