/*
 * Covers the EU consent dialog shown by MainActivity. It stays away on the first launch, appears
 * on the next, stores the chosen status in ConsentInformation so later launches skip it, and
 * returns through the reset menu item. The pro choice hands over to ProVersionDialogFragment.
 * consentDialog finds the dialog among Robolectric's shown dialogs by its pro button.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends AppTestBase {

    @Test
    public void secondLaunchAsksForConsentWhichIsStoredAndCanBeReset() {
        launchWithBaby("Anna");
        assertNull(consentDialog()); // not on the first launch

        // The second launch is the first one that asks.
        MainActivity activity = launch();
        Dialog dialog = consentDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.eu_consent_non_personalized_button).performClick();
        settle();
        assertNull(consentDialog());
        assertEquals(ConsentStatus.NON_PERSONALIZED,
                ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());
        launch();
        assertNull(consentDialog()); // a choice is not asked again

        // The reset item is clicked on the activity of the second launch.
        shadowOf(activity).clickMenuItem(R.id.action_reset_eu_consent);
        settle();
        assertNotNull(consentDialog());
    }

    @Test
    public void theProChoiceOpensTheProDialog() {
        launchWithBaby("Anna");
        MainActivity activity = launch();
        consentDialog().findViewById(R.id.eu_consent_pro_button).performClick();
        settle();
        assertNull(consentDialog());
        assertTrue(dialog(activity, ProVersionDialogFragment.class).isShowing());
    }

    /** The consent dialog that is showing, or null. */
    private static Dialog consentDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog counts only while showing and only if it holds the pro button, which tells
            // it apart from other shown dialogs.
            if (dialog.isShowing() && dialog.findViewById(R.id.eu_consent_pro_button) != null) {
                return dialog;
            }
        }
        return null;
    }
}
