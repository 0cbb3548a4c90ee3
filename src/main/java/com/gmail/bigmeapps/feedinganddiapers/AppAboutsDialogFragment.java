/*
 * Builds an About dialog that shows the app version name and whether the free or paid build is
 * running. In the free build it adds a Remove ads button that reports to an
 * AppAboutsDialogListener. Both the label and the button depend on the static MainActivity.isPro
 * flag as read when the dialog is created.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AppAboutsDialogFragment extends AppCompatDialogFragment {

    interface AppAboutsDialogListener {
        void onRemoveAdsClick();
    }

    // Use this instance of the interface to deliver action events
    private AppAboutsDialogListener mListener;

    // Static constructor
    public static AppAboutsDialogFragment newInstance(AppAboutsDialogListener listener) {
        AppAboutsDialogFragment dialog = new AppAboutsDialogFragment();
        // A fragment the system recreates from saved state starts with mListener null, and
        // onCreateDialog then takes the activity that shows it.
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the hosting activity does not implement the
        // listener.
        if (mListener == null) mListener = (AppAboutsDialogListener) getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_app_about, null);

        TextView mAppVersion = dialogView.findViewById(R.id.app_version_tv);
        // Joins the label and the version name with a space and ends with a trailing space.
        mAppVersion.setText(getResources().getString(R.string.app_version_str) + " " +
                getResources().getString(R.string.app_version_name) + " ");

        TextView freePaidVersion = dialogView.findViewById(R.id.free_paid_version_tv);
        if (MainActivity.isPro) {
            freePaidVersion.setText(R.string.paid_version);
        } else {
            freePaidVersion.setText(R.string.free_version);
        }

        ((TextView) dialogView.findViewById(R.id.icons_text_1)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) dialogView.findViewById(R.id.icons_text_2)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) dialogView.findViewById(R.id.icons_text_3)).setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle(R.string.app_full_name);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels rather than dismisses, so the fragment's cancel handling runs as well as
                // the close.
                AppAboutsDialogFragment.this.getDialog().cancel();
            }
        });

        // Only the free build offers ad removal; the paid build shows just the OK button.
        if (!MainActivity.isPro) {
            builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The listener is notified first, then the dialog is dismissed.
                    mListener.onRemoveAdsClick();
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }
}
