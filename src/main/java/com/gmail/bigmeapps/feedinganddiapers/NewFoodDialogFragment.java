/*
 * Shows a dialog for recording a food introduced to the baby or the mother, with its introduction
 * date and time, an optional allergy date and time, and a note. onCreateDialog inflates the
 * layout, fills the date and time fields with the current moment, and wires each field to a picker
 * that opens at the field's shown value. The fields hold text made by one pair of formatters, and
 * the same pair parses that text back. On save, the text is turned into ISO strings, packed into a
 * Food, and passed to DBOperations.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.Food;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.util.Arrays;
import java.util.List;

public class NewFoodDialogFragment extends AppCompatDialogFragment {
    private AppCompatAutoCompleteTextView foodNameAcTv;
    private AppCompatCheckBox allergyBox;
    /**
     * Holds the allergy date and time fields; it is visible only while the allergy box is checked.
     */
    private View allergyDateTimeLayout;
    private TextInputEditText allergyDateEt, allergyTimeEt, introductionDateEt, introductionTimeEt, noteEt;
    private RadioGroup radioGroup;

    /**
     * These are set only by newInstance, so after the system recreates the fragment they are null
     * until onCreateDialog supplies defaults.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean isMommyPage, is24Hour;
    /**
     * The foods tab that receives the database results; after recreation it is recovered from the
     * target fragment.
     */
    private DBOperations.NewFoodsAsyncResponse mListener;

    /**
     * The 24-hour flag goes in the arguments and the listener, a foods tab, is also the target
     * fragment, so a fragment the system recreates gets them back and makes its formatters for the
     * flag; its views get back the state they had. The formatters must be the same ones used for
     * both parsing and display in this dialog.
     */
    public static NewFoodDialogFragment newInstance(DBOperations.NewFoodsAsyncResponse listener, boolean isMommyPage,
                                             DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter,
                                             boolean is24Hour) {
        NewFoodDialogFragment f = new NewFoodDialogFragment();
        f.mListener = listener;
        // The listener must also be a Fragment, or this cast throws a ClassCastException.
        f.setTargetFragment((Fragment) listener, 0);
        f.isMommyPage = isMommyPage;
        f.dateFormatter = dateFormatter;
        f.timeFormatter = timeFormatter;
        Bundle args = new Bundle();
        args.putBoolean("is24Hour", is24Hour);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment is built by the framework, not by newInstance, so the fields set
        // there are empty and the listener has to come back from the target fragment.
        if (mListener == null) mListener = (DBOperations.NewFoodsAsyncResponse) getTargetFragment();
        is24Hour = getArguments().getBoolean("is24Hour");
        // The fallbacks are a short localized date and the app's time format for the saved 24-hour
        // flag, so text typed in before recreation still parses.
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // Final because the save button's click handler uses it long after this method returns.
        final DBOperations dbOperations = new DBOperations(getContext(), mListener);
        List<String> foodNamesList;

        foodNamesList = Arrays.asList(getResources().getStringArray(R.array.foods));

        // The parent is null because the AlertDialog supplies the container through setView.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_food, null);

        // layout is the view that will intercept the touch event
        LinearLayout ll = layout.findViewById(R.id.food_dialog_layout);

        // removing focus where the touch event is intercepted
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear food name edit text
                if(foodNameAcTv.hasFocus()) {
                    foodNameAcTv.clearFocus();
                }
                // clear note edit text
                if(noteEt.hasFocus()) {
                    noteEt.clearFocus();
                }
            }
        });

        radioGroup = layout.findViewById(R.id.radio_group);
        AppCompatRadioButton babyRadioButton = layout.findViewById(R.id.baby_radio_button);
        // The baby option is labelled with the name held in MainActivity's static field.
        babyRadioButton.setText(MainActivity.current_baby_name);
        AppCompatRadioButton mommyRadioButton = layout.findViewById(R.id.mommy_radio_button);
        // The page that opened the dialog decides which profile is selected first.
        if (isMommyPage) {
            mommyRadioButton.setChecked(true);
        } else {
            babyRadioButton.setChecked(true);
        }

        foodNameAcTv = layout.findViewById(R.id.auto_complete_food_name);
        ArrayAdapter<String> foodNamesAdapter = new ArrayAdapter<>(
                getContext(), android.R.layout.simple_dropdown_item_1line, foodNamesList);
        foodNameAcTv.setAdapter(foodNamesAdapter);

        // Hides the soft keyboard as soon as the food name field loses focus.
        foodNameAcTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm;

                if(!hasFocus) { // onFocusLost
                    // Hide keyboard
                    imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // The introduction fields start at the current local date and time in the system zone.
        ZonedDateTime nowTime = ZonedDateTime.now(ZoneId.systemDefault());
        LocalDate nowDate = nowTime.toLocalDate();
        LocalTime nowHourMin = nowTime.toLocalTime();

        introductionDateEt = layout.findViewById(R.id.new_food_date);
        introductionTimeEt = layout.findViewById(R.id.new_food_time);
        allergyDateEt = layout.findViewById(R.id.allergy_date_et);
        allergyTimeEt = layout.findViewById(R.id.allergy_time_et);

        introductionDateEt.setText(nowDate.format(dateFormatter));
        introductionTimeEt.setText(nowHourMin.format(timeFormatter));

        introductionDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the date now shown in the field, so this text must still
                // match dateFormatter.
                LocalDate setDate = LocalDate.parse(introductionDateEt.getText().toString(), dateFormatter);
                int year = setDate.getYear();
                int month = setDate.getMonthValue() - 1; // DatePicker months count from 0
                int day = setDate.getDayOfMonth();
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker reports months from 0, so March arrives as 2 and becomes
                        // month 3 here.
                        LocalDate setDate = LocalDate.of(year, month + 1, day);
                        introductionDateEt.setText(setDate.format(dateFormatter));
                    }
                }, year, month, day).show();
            }
        });

        introductionTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime setTime = LocalTime.parse(introductionTimeEt.getText().toString(), timeFormatter);
                int hour = setTime.getHour();
                int minute = setTime.getMinute();
                // The picker's 12- or 24-hour mode follows the same flag the time formatter was
                // built for.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        LocalTime setTime = LocalTime.of(hourOfDay, minute);
                        introductionTimeEt.setText(setTime.format(timeFormatter));
                    }
                }, hour, minute, is24Hour).show();
            }
        });

        allergyBox = layout.findViewById(R.id.allergy_cb);
        allergyDateTimeLayout = layout.findViewById(R.id.allergy_datetime_layout);
        allergyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box shows the allergy fields and fills them with the current
                // moment. Unchecking hides them and empties them, so the allergy pickers fall back
                // to now the next time they are opened.
                if (isChecked) {
                    allergyDateTimeLayout.setVisibility(View.VISIBLE);

                    ZonedDateTime nowTime = ZonedDateTime.now(ZoneId.systemDefault());
                    LocalDate nowDate = nowTime.toLocalDate();
                    LocalTime nowHourMin = nowTime.toLocalTime();

                    allergyDateEt.setText(nowDate.format(dateFormatter));
                    allergyTimeEt.setText(nowHourMin.format(timeFormatter));
                } else {
                    allergyDateTimeLayout.setVisibility(View.GONE);
                    allergyDateEt.getText().clear();
                    allergyTimeEt.getText().clear();
                }
            }
        });
        // Starts the box unchecked; the listener runs only when the state changes.
        allergyBox.setChecked(false);

        allergyDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to today because the field is empty whenever the box has just been
                // unchecked.
                LocalDate setDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
                if(allergyDateEt.getText() != null && allergyDateEt.getText().toString().length() > 0) {
                    setDate = LocalDate.parse(allergyDateEt.getText().toString(), dateFormatter);
                }

                int year = setDate.getYear();
                int month = setDate.getMonthValue() - 1;
                int day = setDate.getDayOfMonth();
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        LocalDate setDate = LocalDate.of(year, month + 1, day);
                        allergyDateEt.setText(setDate.format(dateFormatter));
                    }
                }, year, month, day).show();
            }
        });

        allergyTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to the current time when the field is empty, as the date picker above
                // does.
                LocalTime setTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime();
                if (allergyTimeEt.getText() != null && allergyTimeEt.getText().toString().length() > 0) {
                    setTime = LocalTime.parse(allergyTimeEt.getText().toString(), timeFormatter);
                }
                int hour = setTime.getHour();
                int minute = setTime.getMinute();
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        LocalTime setTime = LocalTime.of(hourOfDay, minute);
                        allergyTimeEt.setText(setTime.format(timeFormatter));
                    }
                }, hour, minute, is24Hour).show();
            }
        });

        noteEt = layout.findViewById(R.id.food_note_et);
        // Hides the keyboard when the note field loses focus, just as the food name field does.
        noteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm;

                if(!hasFocus) { // onFocusLost
                    // Hide keyboard
                    imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Layout creation finished, create an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.new_food);
        builder.setView(layout);

        // Dialog action buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling closes the dialog without saving anything.
                getDialog().cancel();
            }
        });
        // The listener is left null here and set in onShow. A builder listener would always
        // dismiss the dialog, but this way a missing name keeps it open.
        builder.setPositiveButton(R.string.save, null);

        // Create the 'AlertDialog' object
        final AlertDialog dialog = builder.create();

        // Show and positive button custom listener
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog has been shown, which is why
                // this wiring happens in the show callback.
                Button dialogButtonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                dialogButtonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String foodNameInput, cIntroductionDateInput, cIntroductionTimeInput, cAllergyDateInput = null, cAllergyTimeInput = null, noteInput;
                        int currentProfileId = -1, radioId;
                        boolean isAllergic;

                        foodNameInput = foodNameAcTv.getText().toString();
                        // An empty name marks the field with an error and returns, so the dialog
                        // stays open and nothing is saved.
                        if(foodNameInput.length() == 0) {
                            foodNameAcTv.setError(getResources().getString(R.string.required_field));
                        } else {
                            // The localized text is parsed back and stored in ISO form: a shown
                            // 2:05 PM becomes "14:05", since LocalTime.toString drops zero
                            // seconds.
                            cIntroductionDateInput = LocalDate.parse(introductionDateEt.getText().toString(), dateFormatter).toString();
                            cIntroductionTimeInput = LocalTime.parse(introductionTimeEt.getText().toString(), timeFormatter).toString();
                            isAllergic = allergyBox.isChecked();
                            // When the box is unchecked, both allergy strings stay null in the
                            // saved Food.
                            if (isAllergic) {
                                cAllergyDateInput = LocalDate.parse(allergyDateEt.getText().toString(), dateFormatter).toString();
                                cAllergyTimeInput = LocalTime.parse(allergyTimeEt.getText().toString(), timeFormatter).toString();
                            }

                            // The baby option maps to the current baby's id from MainActivity and
                            // the mother option to the MOMMY constant. If neither is checked, the
                            // id stays -1.
                            radioId = radioGroup.getCheckedRadioButtonId();
                            switch (radioId) {
                                case R.id.baby_radio_button: currentProfileId = MainActivity.current_baby_id;
                                    break;
                                case R.id.mommy_radio_button: currentProfileId = RecContract.NewFoodEntry.MOMMY;
                                    break;
                            }

                            // The note is trimmed, and a note that is blank after trimming is not
                            // set on the Food.
                            noteInput = noteEt.getText().toString().trim();
                            Food thisFood = new Food(currentProfileId, foodNameInput, cIntroductionDateInput,
                                    cIntroductionTimeInput, isAllergic, cAllergyDateInput, cAllergyTimeInput);

                            if(!noteInput.isEmpty()) {
                                thisFood.setNote(noteInput);
                            }

                            // The Food goes to the DBOperations built with the listener, and only
                            // then is the dialog closed.
                            dbOperations.addNewFood(thisFood);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }
}
