/*
 * Shows a modal dialog that collects a baby's name and date of birth and hands both to the
 * launching activity, which must implement AddNewBabyDialogListener. The date field starts at
 * today and is rewritten by a date picker, always in the localized short format held in
 * dateFormatter. On Save that text is parsed back with the same formatter and sent as an ISO-8601
 * string. The Save handler is attached in onShow so that an empty name keeps the dialog open with
 * an error on the name field, which the text and focus listeners clear once a name is present.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class AddNewBabyDialogFragment extends AppCompatDialogFragment {

    private TextInputEditText inputName;
    private TextInputEditText inputDate;
    private TextInputLayout inputNameWrapper;

    private DateTimeFormatter dateFormatter;

    // Listener interface implemented by the activity that launched the dialog
    interface AddNewBabyDialogListener {
        void onDialogPositiveClick(String name, String dob);

        void onDialogNegativeClick();
    }

    // Static constructor
    public static AddNewBabyDialogFragment newInstance() {
        return new AddNewBabyDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created first because the initial date text, the picker callback and the Save parser all
        // use it; display and parsing must share one pattern or parsing the field would fail.
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_new_baby, null);

        inputNameWrapper = dialogView.findViewById(R.id.baby_name_wrapper);
        inputName = dialogView.findViewById(R.id.baby_name);
        inputDate = dialogView.findViewById(R.id.date_of_birth);
        // Today's date in the device time zone.
        LocalDate nowDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
        String dateString = nowDate.format(dateFormatter);
        inputDate.setText(dateString);

        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the error only after it has been shown and only once the field holds at
                // least one character, so typing never raises an error by itself.
                if (inputNameWrapper.getError() != null && !TextUtils.isEmpty(editable)) {
                    inputNameWrapper.setError(null);
                }
            }
        });

        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (inputNameWrapper.getError() != null && validateName(inputName.getText().toString())) {
                    inputNameWrapper.setError(null);
                }
            }
        });

        inputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get current date by calendar
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                // DatePicker months run 0 to 11 while LocalDate.of takes 1 to 12,
                                // so a selectedMonth of 0 becomes month 1, January.
                                LocalDate selectedDate = LocalDate.of(selectedYear, selectedMonth + 1, selectedDay);
                                inputDate.setText(selectedDate.format(dateFormatter));
                            }
                        }, year, month, day);
                // Caps selectable dates at the current moment, so no future birth date can be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_new_baby);
        builder.setView(dialogView);
        // Back presses and outside touches do not close the dialog; it closes only through Cancel
        // or a valid Save.
        setCancelable(false);
        // Save gets a null listener here and its real handler in onShow, because a builder button
        // listener would close the dialog even when the name is empty.
        builder.setPositiveButton(R.string.save, null).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    // The cast throws ClassCastException if the activity does not implement the
                    // listener.
                    public void onClick(DialogInterface dialog, int id) {
                        ((AddNewBabyDialogListener) getActivity()).onDialogNegativeClick();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button exists only once the dialog is shown, hence this lookup inside
                // onShow.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = inputName.getText().toString();
                        // LocalDate.toString yields yyyy-MM-dd, so a field showing 3/5/21 in a US
                        // short format is sent as 2021-03-05.
                        String dob = LocalDate.parse(inputDate.getText().toString(), dateFormatter).toString();
                        if (!validateName(name)) {
                            inputNameWrapper.setError(getResources().getString(R.string.required_field));
                        } else {
                            // Removes the error space under the field before the dialog closes.
                            inputNameWrapper.setErrorEnabled(false);
                            ((AddNewBabyDialogListener) getActivity()).onDialogPositiveClick(name, dob);
                            // Explicit dismiss, since replacing the button's click listener stops
                            // the automatic close.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Accepts any non-null, non-empty string, so a name made only of spaces passes.
     */
    private boolean validateName(String nameStr) {
        return nameStr != null && nameStr.length() > 0;
    }
}
