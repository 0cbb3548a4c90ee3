package com.gmail.bigmeapps.feedinganddiapers;

import android.view.View;
import android.widget.TextView;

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

        ((TextView) dialog.findViewById(R.id.baby_name)).setText("Anna");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("Anna", MainActivity.current_baby_name);
        assertEquals(View.GONE, activity.findViewById(R.id.screen_wait).getVisibility());
    }
}
