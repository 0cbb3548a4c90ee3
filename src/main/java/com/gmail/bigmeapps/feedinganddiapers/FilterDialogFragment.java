/*
 * Shows a dialog of eight checkboxes for the kinds of entry to filter: both, left or right breast,
 * bottle, solids, wet or dirty diapers, and sleep. Each choice is kept as a boolean in
 * PersistentStorage under the key constants declared here. onCreateDialog loads every stored flag
 * into its box, so the dialog opens in its last saved state. Clear unchecks the boxes on screen
 * only. OK writes all eight flags back and then calls the listener, whose method carries no
 * values, so the new choices reach it only through storage. Cancel closes without writing.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;

public class FilterDialogFragment extends AppCompatDialogFragment {

    /**
     * Set by newInstance, or taken from getParentFragment in onCreateDialog when still null. The
     * cast there throws ClassCastException if the parent does not implement
     * NoticeFilterDialogListener.
     */
    private NoticeFilterDialogListener mListener;

    /**
     * Bound in onCreateDialog and read later by the Clear and OK click handlers. They stay null
     * until onCreateDialog has run.
     */
    private CheckBox bothBreastsCheckBox;
    private CheckBox leftBreastCheckBox;
    private CheckBox rightBreastCheckBox;
    private CheckBox bottleCheckBox;
    private CheckBox solidsCheckBox;
    private CheckBox wetDiapersCheckBox;
    private CheckBox dirtyDiapersCheckBox;
    private CheckBox sleepCheckBox;

    /**
     * Each key names one stored flag paired with one checkbox. Changing a string leaves the value
     * saved under the old key unread.
     */
    public final static String BOTH_BREASTS_FILTER = "both_breasts_filter";
    public final static String LEFT_BREAST_FILTER = "left_breast_filter";
    public final static String RIGHT_BREAST_FILTER = "right_breast_filter";
    public final static String BOTTLE_FILTER = "bottle_filter";
    public final static String SOLIDS_FILTER = "solids_filter";
    public final static String WET_DIAPERS_FILTER = "wet_diapers_filter";
    public final static String DIRTY_DIAPERS_FILTER = "dirty_diapers_filter";
    public final static String SLEEP_FILTER = "sleep_filter";

    private PersistentStorage storage = PersistentStorage.getInstance(getContext());

    /**
     * Create a new instance of FilterDialogFragment, providing "dialogListener"
     * as an argument.
     */
    public static FilterDialogFragment newInstance(NoticeFilterDialogListener dialogListener) {
        FilterDialogFragment f = new FilterDialogFragment();
        // A fragment the system recreates is built without newInstance; its listener is then the
        // records fragment that shows it.
        f.mListener = dialogListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mListener == null) mListener = (NoticeFilterDialogListener) getParentFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because setView hands the view to the AlertDialog. The
        // annotation silences the lint warning about that.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_filter, null);

        this.bothBreastsCheckBox = view.findViewById(R.id.both_breasts_check_box);
        // Each box starts from its stored flag, so reopening shows the choices last confirmed with
        // OK.
        this.bothBreastsCheckBox.setChecked(this.storage.getBooleanProperty(BOTH_BREASTS_FILTER));

        this.leftBreastCheckBox = view.findViewById(R.id.left_breast_check_box);
        this.leftBreastCheckBox.setChecked(this.storage.getBooleanProperty(LEFT_BREAST_FILTER));

        this.rightBreastCheckBox = view.findViewById(R.id.right_breast_check_box);
        this.rightBreastCheckBox.setChecked(this.storage.getBooleanProperty(RIGHT_BREAST_FILTER));

        this.bottleCheckBox = view.findViewById(R.id.bottle_check_box);
        this.bottleCheckBox.setChecked(this.storage.getBooleanProperty(BOTTLE_FILTER));

        this.solidsCheckBox = view.findViewById(R.id.solids_check_box);
        this.solidsCheckBox.setChecked(this.storage.getBooleanProperty(SOLIDS_FILTER));

        this.wetDiapersCheckBox = view.findViewById(R.id.wet_diapers_check_box);
        this.wetDiapersCheckBox.setChecked(this.storage.getBooleanProperty(WET_DIAPERS_FILTER));

        this.dirtyDiapersCheckBox = view.findViewById(R.id.dirty_diapers_check_box);
        this.dirtyDiapersCheckBox.setChecked(this.storage.getBooleanProperty(DIRTY_DIAPERS_FILTER));

        this.sleepCheckBox = view.findViewById(R.id.sleep_check_box);
        this.sleepCheckBox.setChecked(this.storage.getBooleanProperty(SLEEP_FILTER));

        AppCompatButton buttonClearAll = view.findViewById(R.id.clear_button);
        buttonClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the on-screen boxes change; nothing is stored until OK, so Clear followed
                // by Cancel keeps the old filters.
                bothBreastsCheckBox.setChecked(false);
                leftBreastCheckBox.setChecked(false);
                rightBreastCheckBox.setChecked(false);
                bottleCheckBox.setChecked(false);
                solidsCheckBox.setChecked(false);
                wetDiapersCheckBox.setChecked(false);
                dirtyDiapersCheckBox.setChecked(false);
                sleepCheckBox.setChecked(false);
            }
        });

        builder
                .setTitle(R.string.filter)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // All eight flags are written whether checked or not, so an unchecked box
                        // overwrites an earlier true value.
                        storage.addBooleanProperty(BOTH_BREASTS_FILTER, bothBreastsCheckBox.isChecked());

                        storage.addBooleanProperty(LEFT_BREAST_FILTER, leftBreastCheckBox.isChecked());

                        storage.addBooleanProperty(RIGHT_BREAST_FILTER, rightBreastCheckBox.isChecked());

                        storage.addBooleanProperty(BOTTLE_FILTER, bottleCheckBox.isChecked());

                        storage.addBooleanProperty(SOLIDS_FILTER, solidsCheckBox.isChecked());

                        storage.addBooleanProperty(WET_DIAPERS_FILTER, wetDiapersCheckBox.isChecked());

                        storage.addBooleanProperty(DIRTY_DIAPERS_FILTER, dirtyDiapersCheckBox.isChecked());

                        storage.addBooleanProperty(SLEEP_FILTER, sleepCheckBox.isChecked());

                        // The listener is called only after all eight flags have been stored.
                        mListener.onDialogPositiveClick();
                        getDialog().cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }

    /**
     * The dialog's host implements this. The fallback in onCreateDialog expects the parent
     * fragment to implement it.
     */
    interface NoticeFilterDialogListener {
        void onDialogPositiveClick();
    }
}
