/*
 * Shows a dialog with one text field, pre-filled with the baby name held in the static
 * MainActivity.current_baby_name, and hands an edited name to a listener. newInstance sets the
 * listener directly, and onCreateDialog falls back to the hosting activity when none was set. On
 * Save the text goes through validateName and reaches the listener only when non-empty. Cancel
 * just cancels the dialog.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditNameDialogFragment extends AppCompatDialogFragment {

    private EditNameDialogListener mListener;

    interface EditNameDialogListener {
        void onDialogPositiveClick(AppCompatDialogFragment dialog, String name);
    }
    /**
     * Create a new instance of EditNameDialogFragment, providing "dialogListener"
     * as an argument.
     */
    public static EditNameDialogFragment newInstance(EditNameDialogListener dialogListener) {
        EditNameDialogFragment f = new EditNameDialogFragment();
        // The listener lives only in this field, not in the arguments bundle, so it is lost when
        // the system rebuilds the fragment.
        f.mListener = dialogListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment the system recreates is built without newInstance; its listener is the activity
        if (mListener == null) mListener = (EditNameDialogListener) getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.edit_name_dialog, null);

        final TextInputLayout til = view.findViewById(R.id.edit_name_text_input);
        final TextInputEditText textField = view.findViewById(R.id.edit_name_et);
        textField.setText(MainActivity.current_baby_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                String mNewNameText = textField.getText().toString();
                // An empty field sets an error on the TextInputLayout and returns before the
                // listener is called, so no empty name is passed on.
                if (!validateName(mNewNameText)) {
                    til.setError(getResources().getString(R.string.required_field));
                    return;
                }
                mListener.onDialogPositiveClick(EditNameDialogFragment.this, mNewNameText);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        return builder.create();
    }

    private boolean validateName(String string) {
        // Only the length is checked: "" fails, while " " (length 1) passes.
        if (string.length() > 0) {
            return true;
        } else
            return false;
    }

}
