/*
 * Asks the consent library for the user's status when initialise is called and, from its
 * asynchronous answer, may show a three-choice dialog whose buttons all route through onClick. Two
 * buttons store a consent status; the third, and cancelling the dialog, are passed on to the
 * context, which doubles as the listener. mDialog holds the dialog shown last, so that onClick and
 * onDestroy act on it.
 */
package com.gmail.bigmeapps.feedinganddiapers.euconsent;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.feedinganddiapers.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Asks users in the EEA (or of unknown location) who have not chosen yet between personalised
 * ads, non-personalised ads and the pro version without ads. The context must implement
 * CustomGdprHelperListener.
 */
public class CustomGdprHelper implements View.OnClickListener {

    public interface CustomGdprHelperListener {
        void onEuDialogBuyProClick();

        void onEuDialogCancel();
    }

    private final Context mContext;
    private final CustomGdprHelperListener mListener;
    private AlertDialog mDialog;

    public CustomGdprHelper(Context context) {
        mContext = context;
        // The context must implement the listener interface; otherwise this cast throws
        // ClassCastException when the helper is built.
        mListener = (CustomGdprHelperListener) context;
    }

    public void initialise() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        consentInformation.requestConsentInfoUpdate(new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Both conditions are needed: outside the EEA, or once a status has been chosen,
                // nothing is shown.
                if (consentInformation.isRequestLocationInEeaOrUnknown()
                        && consentStatus == ConsentStatus.UNKNOWN) {
                    showDialog();
                }
            }
        });
    }

    public void resetConsent() {
        // Setting UNKNOWN before initialise lets the same check show the dialog again for a user
        // in the EEA or of unknown location.
        ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.UNKNOWN);
        initialise();
    }

    public void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving the screen it was built on.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_eu_consent, null);
        view.findViewById(R.id.eu_consent_personalized_button).setOnClickListener(this);
        view.findViewById(R.id.eu_consent_non_personalized_button).setOnClickListener(this);
        view.findViewById(R.id.eu_consent_pro_button).setOnClickListener(this);

        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.eu_consent_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses cancel rather than dismiss so that the cancel listener below runs,
                        // as it does for the back key.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mListener.onEuDialogCancel();
                    }
                })
                .create();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eu_consent_personalized_button:
                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.PERSONALIZED);
                break;
            case R.id.eu_consent_non_personalized_button:
                ConsentInformation.getInstance(mContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                break;
            case R.id.eu_consent_pro_button:
                mListener.onEuDialogBuyProClick();
                break;
        }
        // Reached for every button in the view; dismiss does not run the cancel listener, so
        // onEuDialogCancel only follows Cancel or back, and the pro choice leaves the consent
        // status as it was.
        mDialog.dismiss();
    }
}
