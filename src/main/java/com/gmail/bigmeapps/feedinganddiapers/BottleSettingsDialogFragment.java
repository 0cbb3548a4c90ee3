/*
 * Shows a settings dialog for bottle entries: a checkbox for whether a quantity is recorded and,
 * visible only while it is checked, a choice between milliliters and fluid ounces. Starting values
 * come from newInstance and are copied onto the widgets. OK reports the checkbox state and the
 * chosen unit constant to the listener; Cancel reports nothing.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

public class BottleSettingsDialogFragment extends AppCompatDialogFragment {

    interface BottleSettingsDialogListener {
        void onBottleSettingsDialogPositiveClick(boolean addQuantity, int quantityUnits);
    }

    // Use this instance of the interface to deliver action events
    private BottleSettingsDialogListener listener;
    /**
     * Starting values set by newInstance; addQuantity is overwritten with the checkbox state on
     * OK.
     */
    private boolean addQuantity;
    private int units;

    // Static constructor
    public static BottleSettingsDialogFragment newInstance(BottleSettingsDialogListener listener,
                                                           boolean addQuantity,
                                                           int units) {
        BottleSettingsDialogFragment dialog = new BottleSettingsDialogFragment();
        dialog.listener = listener;
        dialog.addQuantity = addQuantity;
        dialog.units = units;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment the system recreates is built without newInstance: its listener is the
        // activity, and its views get back the state they had
        if (listener == null) listener = (BottleSettingsDialogListener) getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_bottle_entry_settings, null);

        final AppCompatCheckBox addQuantityCb = dialogView.findViewById(R.id.add_bottle_quantity_cb);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.ml_oz_rg);
        // Registered before the initial setChecked, so a checked start also shows the unit choice.
        addQuantityCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radioGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        addQuantityCb.setChecked(addQuantity);
        // Needed when addQuantity is false: the box starts unchecked, setChecked(false) changes
        // nothing and fires no callback, so the visibility is set here directly.
        radioGroup.setVisibility(addQuantity ? View.VISIBLE : View.GONE);

        AppCompatRadioButton mlRadioButton = dialogView.findViewById(R.id.ml_rb);
        AppCompatRadioButton ozRadioButton = dialogView.findViewById(R.id.oz_rb);
        // 0 = milliliters, 1 = fluid ounces
        switch (units) {
            case AccountSettingsActivity.ML:
                mlRadioButton.setChecked(true);
                break;
            case AccountSettingsActivity.FL_OZ:
                ozRadioButton.setChecked(true);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                addQuantity = addQuantityCb.isChecked();
                // With no button checked the group returns -1, which matches neither case, so the
                // listener is not called at all, not even with the checkbox state.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.ml_rb:
                        listener.onBottleSettingsDialogPositiveClick(addQuantity, AccountSettingsActivity.ML);
                        break;
                    case R.id.oz_rb:
                        listener.onBottleSettingsDialogPositiveClick(addQuantity, AccountSettingsActivity.FL_OZ);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the listener hears nothing.
                BottleSettingsDialogFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }
}
