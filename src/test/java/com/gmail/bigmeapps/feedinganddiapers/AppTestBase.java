package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh install for each test, the app's background work (AsyncTask)
 * run on the thread that starts it, and helpers to drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    // Not public in its package
    private static final String DATABASE_HELPER = "com.gmail.bigmeapps.feedinganddiapers.data.RecDbHelper";

    @Before
    public void freshInstall() throws Exception {
        // The app keeps its preferences and database helpers in statics; a new test has new files.
        staticField(PersistentStorage.class, "mInstance").set(null, null);
        staticField(DATABASE_HELPER, "mInstance").set(null, null);
        MainActivity.isPro = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDatabase() throws Exception {
        SQLiteOpenHelper helper = (SQLiteOpenHelper) staticField(DATABASE_HELPER, "mInstance").get(null);
        if (helper != null) {
            helper.close();
        }
    }

    private static Field staticField(String type, String name) throws Exception {
        return staticField(Class.forName(type), name);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets the queued work of the main thread, and what it starts, run to its end. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity launch() {
        return start(MainActivity.class, null).get();
    }

    /** Starts the activity as the system does; its controller can turn the device later. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        settle();
        return screen;
    }

    /** Turns the device: the system makes the activity again from the state it saved, its dialogs too. */
    protected static <T extends Activity> T rotate(ActivityController<T> screen) {
        screen.recreate();
        settle();
        return screen.get();
    }

    /** Launches a fresh install and adds the first baby through the dialog it shows. */
    protected static MainActivity launchWithBaby(String name) {
        MainActivity activity = launch();
        saveBaby(dialog(activity, AddNewBabyDialogFragment.class), name);
        return activity;
    }

    /** Types the name into the add baby dialog and presses OK. */
    protected static void saveBaby(AlertDialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.baby_name)).setText(name);
        ok(dialog);
    }

    /** Opens the settings screen from the main menu, as the user does. */
    protected static AccountSettingsActivity openSettings(MainActivity main) {
        return settingsScreen(main).get();
    }

    /** Opens the settings screen from the main menu, keeping its controller to turn the device. */
    protected static ActivityController<AccountSettingsActivity> settingsScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return start(AccountSettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the new record dialog through the FAB and picks the kind of record in its spinner. */
    protected static AlertDialog addDialog(MainActivity activity, int kind) {
        activity.findViewById(R.id.fab).performClick();
        settle();
        AlertDialog dialog = dialog(activity, AddNewRecordDialogFragment.class);
        ((Spinner) dialog.findViewById(R.id.rec_spinner)).setSelection(kind);
        settle();
        return dialog;
    }

    /** Adds a record of the kind through the FAB dialog at the time given, typing the values into its fields. */
    protected static void add(MainActivity activity, int kind, LocalTime time, String... values) {
        int[][] fields = {{R.id.duration_et}, {R.id.duration_et}, {R.id.quantity_et}, {}, {}, {},
                {R.id.left_dur_et, R.id.right_dur_et}, {}};
        AlertDialog dialog = addDialog(activity, kind);
        ((TextView) dialog.findViewById(R.id.time)).setText(time(activity, time));
        for (int i = 0; i < values.length; i++) {
            ((TextView) dialog.findViewById(fields[kind][i])).setText(values[i]);
        }
        ok(dialog);
    }

    /** Taps the shown record, presses Delete in the edit dialog that opens and confirms. */
    protected static void delete(MainActivity activity, View record) {
        record.performClick();
        settle();
        ((AlertDialog) dialog(activity, EditRecordDialogFragment.class)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        ok(latestDialog());
    }

    /** Opens the records screen from the bottom navigation and shows the tab at the position. */
    protected static RecyclerView recordsTab(MainActivity activity, int tab, int listId) {
        activity.bottomNavigationView.setSelectedItemId(R.id.all_records);
        settle();
        ((ViewPager) activity.findViewById(R.id.records_view_pager)).setCurrentItem(tab);
        settle();
        return activity.findViewById(listId);
    }

    /** Lays the list out on a tall screen, so that each of its few rows is a child. */
    protected static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** Lays the list out and reads the text of the given view of each row, top to bottom. */
    protected static List<String> texts(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The dialog shown last. */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's positive button. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The text of the activity's TextView. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's TextView. */
    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The time as the app shows it. */
    protected static String time(Context context, LocalTime time) {
        return time.format(AppUtils.getTimeFormatter(DateFormat.is24HourFormat(context)));
    }

    /** Picks the date in the date picker that a tap on the field opens. */
    protected static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The app's preferences. */
    protected static PersistentStorage storage() {
        return PersistentStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The dialog of the shown dialog fragment that is tagged with its class's simple name. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        DialogFragment fragment = find(activity.getSupportFragmentManager(), type.getSimpleName());
        return fragment == null ? null : (T) fragment.getDialog();
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        DialogFragment fragment = (DialogFragment) manager.findFragmentByTag(tag);
        for (int i = 0; fragment == null && i < manager.getFragments().size(); i++) {
            fragment = find(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return fragment;
    }
}
