/*
 * Drives the About dialog and the pro purchase check as a user would, through the base class's
 * helpers, and checks both the screens and the stored IS_PRO and VERIFICATION_DATE preferences. In
 * these runs billing reports no purchase, so a purchase attempt or a recheck ends as a free user.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutAndProTest extends AppTestBase {

    @Test
    public void aboutShowsAFreeVersionWhoseRemoveAdsEndsOnTheProErrorScreen() {
        MainActivity activity = launchWithBaby("Anna");
        shadowOf(activity).clickMenuItem(R.id.action_about);
        settle();
        AlertDialog about = dialog(activity, AppAboutsDialogFragment.class);
        assertTrue(text(about, R.id.app_version_tv).contains(activity.getString(R.string.app_version_name)));
        assertEquals(activity.getString(R.string.free_version), text(about, R.id.free_paid_version_tv));

        // OK on a free user's About dialog is the remove-ads path; it opens the pro dialog, which
        // here ends on its error layout with IS_PRO still false.
        ok(about);
        Dialog pro = dialog(activity, ProVersionDialogFragment.class);
        assertTrue(pro.isShowing());
        // An error layout shown with the wait screen gone means the purchase attempt has finished
        // rather than still waiting.
        assertEquals(View.VISIBLE, pro.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.screen_wait).getVisibility());
        assertFalse(storage().getBooleanProperty(MainActivity.IS_PRO));
        assertFalse(MainActivity.isPro);

        pro.findViewById(R.id.error_ok_button).performClick();
        settle();
        assertFalse(pro.isShowing());
    }

    @Test
    public void removeAdsStillOpensTheProDialogAfterTheDeviceTurns() {
        ActivityController<MainActivity> screen = start(MainActivity.class, null);
        saveBaby(dialog(screen.get(), AddNewBabyDialogFragment.class), "Anna");
        shadowOf(screen.get()).clickMenuItem(R.id.action_about);
        settle();
        // The recreated activity restores the About dialog, and its OK must still reach the pro
        // dialog.
        MainActivity activity = rotate(screen);
        ok(dialog(activity, AppAboutsDialogFragment.class));
        assertTrue(dialog(activity, ProVersionDialogFragment.class).isShowing());
    }

    @Test
    public void aboutOfAVerifiedProUserShowsPaidWithoutRemoveAds() {
        storage().addBooleanProperty(MainActivity.IS_PRO, true);
        // A verification date of today counts as fresh, so the stored pro state is kept as it is.
        storage().addProperty(MainActivity.VERIFICATION_DATE, LocalDate.now().toString());
        MainActivity activity = launchWithBaby("Anna");
        shadowOf(activity).clickMenuItem(R.id.action_about);
        settle();
        AlertDialog about = dialog(activity, AppAboutsDialogFragment.class);
        assertEquals(activity.getString(R.string.paid_version), text(about, R.id.free_paid_version_tv));
        // A pro user has no remove-ads button to press.
        assertEquals(View.GONE, about.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void purchaseCheckOnResumeLeavesAFreeUserFreeAndRechecksAnOldProVerification() {
        launch();
        assertFalse(storage().getBooleanProperty(MainActivity.IS_PRO));
        // Even a free launch records today as the verification date.
        assertEquals(LocalDate.now().toString(), storage().getStringProperty(MainActivity.VERIFICATION_DATE));

        // a pro user verified 20 days ago is checked again; the billing stand-in finds no purchase
        storage().addBooleanProperty(MainActivity.IS_PRO, true);
        storage().addProperty(MainActivity.VERIFICATION_DATE, LocalDate.now().minusDays(20).toString());
        launch();
        // The recheck clears both the stored flag and the static one, and refreshes the date.
        assertFalse(storage().getBooleanProperty(MainActivity.IS_PRO));
        assertFalse(MainActivity.isPro);
        assertEquals(LocalDate.now().toString(), storage().getStringProperty(MainActivity.VERIFICATION_DATE));
    }
}
