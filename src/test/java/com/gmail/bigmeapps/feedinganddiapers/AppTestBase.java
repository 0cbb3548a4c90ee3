package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Launches a fresh install and adds the first baby through the dialog it shows. */
    protected static MainActivity launchWithBaby(String name) {
        MainActivity activity = launch();
        AlertDialog dialog = dialog(activity, AddNewBabyDialogFragment.class);
        ((EditText) dialog.findViewById(R.id.baby_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return activity;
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
