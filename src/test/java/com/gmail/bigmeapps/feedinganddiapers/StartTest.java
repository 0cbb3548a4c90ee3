/*
 * Checks a fresh start: with no baby stored, the new-baby dialog opens, and saving one sets the
 * current name.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallAsksForTheFirstBabyAndThenShowsIt() {
        MainActivity activity = launch();
        AlertDialog dialog = dialog(activity, AddNewBabyDialogFragment.class);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        saveBaby(dialog, "Anna");

        assertEquals("Anna", MainActivity.current_baby_name);
        // After the baby is saved, the waiting view is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.screen_wait).getVisibility());
    }
}
