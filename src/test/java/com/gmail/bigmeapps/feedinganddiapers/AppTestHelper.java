package com.gmail.bigmeapps.feedinganddiapers;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background work (AsyncTask) and the main thread's queue run to their end.
 */
public final class AppTestHelper {

    private AppTestHelper() {}

    /** Runs every AsyncTask on the thread that starts it, so settle() sees its result. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
