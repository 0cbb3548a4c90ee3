/*
 * Shows an edit dialog for one Food record: its name, with suggestions from the foods string
 * array, whether it is for the current baby or mommy, the introduction date and time, an optional
 * allergy date and time, and a note. Fields are filled from the Food in the arguments, and date
 * and time pickers write text back through dateFormatter and timeFormatter. Saving parses that
 * text with the same formatters into ISO strings, builds a Food with the same id and passes it to
 * DBOperations.updateFood; delete, after a second confirmation, calls deleteFood. The view fields
 * are assigned in onCreateDialog and read by the listeners later.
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

public class EditFoodDialogFragment extends AppCompatDialogFragment {

    /**
     * The view fields below are set in onCreateDialog and read by the click, focus and save
     * listeners after the dialog is shown.
     */
    private AppCompatAutoCompleteTextView foodNameAcTv;
    private TextInputEditText introductionDateEt;
    private TextInputEditText introductionTimeEt;
    private TextInputEditText allergyDateEt;
    private TextInputEditText allergyTimeEt;
    private AppCompatCheckBox allergyBox;
    private TextInputEditText noteEt;
    private RadioGroup radioGroup;
    private View allergyDateTimeLayout;
    private DBOperations dbOperations;
    private DBOperations.NewFoodsAsyncResponse mListener;
    private Food food;
    /**
     * Dates and times are stored in Food as ISO text and shown through these formatters, so
     * display and save must use the same ones.
     */
    private DateTimeFormatter dateFormatter, timeFormatter;
    private boolean is24Hour;

    /**
     * The food and flag go into the arguments, which needs Food to be Serializable; the listener
     * and formatters are only held in fields and are rebuilt in onCreateDialog when null.
     */
    public static EditFoodDialogFragment newInstance(DBOperations.NewFoodsAsyncResponse listener,
                                                     Food food,
                                                     DateTimeFormatter dateFormatter,
                                                     DateTimeFormatter timeFormatter,
                                                     boolean is24Hour) {
        EditFoodDialogFragment fragment = new EditFoodDialogFragment();
        fragment.mListener = listener;
        Bundle args = new Bundle();
        args.putSerializable("food", food);
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The food and the flag come from the arguments, which a fragment the system recreates
        // gets back; its formatters are then made for the flag and its listener is the foods tab
        // that shows it.
        food = (Food) getArguments().getSerializable("food");
        is24Hour = getArguments().getBoolean("is24Hour");
        // Without formatters from newInstance, dates use the locale's short style and times follow
        // the flag through AppUtils.
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // The cast throws ClassCastException if the parent fragment does not implement
        // NewFoodsAsyncResponse.
        if (mListener == null) mListener = (DBOperations.NewFoodsAsyncResponse) getParentFragment();
        // Suggestions come from the foods string array; any other name can still be typed.
        String[] foodsCollection = getResources().getStringArray(R.array.foods);
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_food, null);
        LinearLayout mainLayout = root.findViewById(R.id.food_dialog_layout);
        // Tapping empty space in the layout clears focus from the name and note fields, which
        // fires their focus listeners and hides the keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(foodNameAcTv.hasFocus()) {
                    foodNameAcTv.clearFocus();
                }
                if(noteEt.hasFocus()) {
                    noteEt.clearFocus();
                }
            }
        });
        radioGroup = root.findViewById(R.id.radio_group);
        AppCompatRadioButton babyRadioButton = root.findViewById(R.id.baby_radio_button);
        babyRadioButton.setText(MainActivity.current_baby_name);
        AppCompatRadioButton mommyRadioButton = root.findViewById(R.id.mommy_radio_button);
        // Any owner id other than MOMMY checks the baby button, which is labelled with the current
        // baby's name.
        if (food.getBabyId() == RecContract.NewFoodEntry.MOMMY) {
            mommyRadioButton.setChecked(true);
        } else {
            babyRadioButton.setChecked(true);
        }
        foodNameAcTv = root.findViewById(R.id.auto_complete_food_name);
        foodNameAcTv.setText(food.getName());
        ArrayAdapter<String> autocompleteAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line, foodsCollection);
        foodNameAcTv.setAdapter(autocompleteAdapter);
        // When the name field loses focus, the soft keyboard is hidden.
        foodNameAcTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // Stored values must be ISO text that LocalDate.parse and LocalTime.parse accept, or
        // opening the dialog throws DateTimeParseException.
        LocalDate introductionDate = LocalDate.parse(food.getIntroduction_date());
        LocalTime introductionTime = LocalTime.parse(food.getIntroduction_time());
        introductionDateEt = root.findViewById(R.id.new_food_date);
        introductionTimeEt = root.findViewById(R.id.new_food_time);
        allergyDateEt = root.findViewById(R.id.allergy_date_et);
        allergyTimeEt = root.findViewById(R.id.allergy_time_et);
        introductionDateEt.setText(introductionDate.format(dateFormatter));
        introductionTimeEt.setText(introductionTime.format(timeFormatter));
        introductionDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is parsed with dateFormatter, which works because every value in it
                // came from that formatter.
                LocalDate date = LocalDate.parse(introductionDateEt.getText().toString(), dateFormatter);
                int currentYear = date.getYear();
                // DatePickerDialog months are zero-based, so a stored March (3) opens as 2;
                // onDateSet adds 1 back.
                int currentMonth = date.getMonthValue() - 1;
                int currentDay = date.getDayOfMonth();
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        LocalDate selectedDate = LocalDate.of(year, month + 1, dayOfMonth);
                        // The picked date is written back as display text and is not stored; only
                        // save turns it into ISO text.
                        introductionDateEt.setText(selectedDate.format(dateFormatter));
                    }
                };
                DatePickerDialog dateDialog = new DatePickerDialog(getContext(),
                        mDateSetListener, currentYear, currentMonth, currentDay);
                dateDialog.show();
            }
        });
        introductionTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime time = LocalTime.parse(introductionTimeEt.getText().toString(), timeFormatter);
                int currentHour = time.getHour();
                int currentMinute = time.getMinute();
                TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The chosen time has zero seconds, since the picker offers only hours and
                        // minutes.
                        LocalTime selectedTime = LocalTime.of(hourOfDay, minute);
                        introductionTimeEt.setText(selectedTime.format(timeFormatter));
                    }
                };
                // The picker's 12- or 24-hour mode follows the same flag as timeFormatter.
                TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                        mTimeSetListener, currentHour, currentMinute, is24Hour);
                timeDialog.show();
            }
        });
        allergyBox = root.findViewById(R.id.allergy_cb);
        allergyDateTimeLayout = root.findViewById(R.id.allergy_datetime_layout);
        // The allergy fields are filled only when the food has an allergy; otherwise they stay
        // empty, which the checkbox listener below checks.
        allergyBox.setChecked(food.isAllergy());
        if (food.isAllergy()) {
            allergyDateTimeLayout.setVisibility(View.VISIBLE);
            // With isAllergy true, the allergy date and time must hold ISO text, or parsing fails
            // here.
            LocalDate allergyDate = LocalDate.parse(food.getAllergy_date());
            LocalTime allergyTime = LocalTime.parse(food.getAllergy_time());
            // Shown values use the same formatters that save will parse with.
            allergyDateEt.setText(allergyDate.format(dateFormatter));
            allergyTimeEt.setText(allergyTime.format(timeFormatter));
        } else {
            allergyDateTimeLayout.setVisibility(View.GONE);
        }
        allergyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allergyDateTimeLayout.setVisibility(View.VISIBLE);
                    // Empty fields are filled with the current date and time the first time the
                    // box is checked; unchecking only hides the layout, so checking again keeps
                    // the earlier values.
                    if (allergyDateEt.getText().toString().isEmpty()) {
                        ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneId.systemDefault());
                        LocalDate currentLocalDate = zonedDateTime.toLocalDate();
                        LocalTime currentLocalTime = zonedDateTime.toLocalTime();
                        allergyDateEt.setText(currentLocalDate.format(dateFormatter));
                        allergyTimeEt.setText(currentLocalTime.format(timeFormatter));
                    }
                } else {
                    allergyDateTimeLayout.setVisibility(View.GONE);
                }
            }
        });
        allergyDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is empty, the picker opens on today instead of failing to parse.
                LocalDate allergyDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
                if (allergyDateEt.getText() != null && allergyDateEt.getText().toString().length() > 0) {
                    allergyDate = LocalDate.parse(allergyDateEt.getText().toString(), dateFormatter);
                }
                int currentDateYear = allergyDate.getYear();
                int currentDateMonth = allergyDate.getMonthValue() - 1;
                int currentDateDay = allergyDate.getDayOfMonth();
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        LocalDate selectedDate = LocalDate.of(year, month + 1, dayOfMonth);
                        allergyDateEt.setText(selectedDate.format(dateFormatter));
                    }
                };
                DatePickerDialog dateDialog = new DatePickerDialog(getContext(),
                        mDateSetListener, currentDateYear, currentDateMonth, currentDateDay);
                dateDialog.show();
            }
        });
        allergyTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the date: an empty field opens the picker on the current time.
                LocalTime allergyTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime();
                if (allergyTimeEt.getText() != null && allergyTimeEt.getText().toString().length() > 0) {
                    allergyTime = LocalTime.parse(allergyTimeEt.getText().toString(), timeFormatter);
                }
                int currentHour = allergyTime.getHour();
                int currentMinute = allergyTime.getMinute();
                TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        LocalTime selectedTime = LocalTime.of(hourOfDay, minute);
                        allergyTimeEt.setText(selectedTime.format(timeFormatter));
                    }
                };
                TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                        mTimeSetListener, currentHour, currentMinute, is24Hour);
                timeDialog.show();
            }
        });
        noteEt = root.findViewById(R.id.food_note_et);
        // The note is trimmed before it is shown.
        if (food != null && food.getNote() != null) {
            noteEt.setText(food.getNote().trim());
        }
        noteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The note field hides the keyboard on losing focus, as the name field does.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_delete_food)
                .setView(root)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without touching the database.
                        getDialog().cancel();
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Delete asks again in a separate dialog. Only its positive button
                        // deletes, and only by the food's id. This dialog closes first, so the
                        // context is kept for the delete.
                        final Context context = getContext();
                        AlertDialog.Builder topBuilder = new AlertDialog.Builder(context);
                        // The confirmation is a separate dialog built on the saved context; its
                        // cancel closes only itself.
                        topBuilder.setMessage(R.string.delete_entry)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The database helper is built only on confirmation, with
                                        // the saved context and the listener.
                                        dbOperations = new DBOperations(context, mListener);
                                        // Only the id is used for the delete; other edits in the
                                        // form are discarded.
                                        dbOperations.deleteFood(food.getId());
                                    }
                                });
                        AlertDialog topDialog = topBuilder.create();
                        topDialog.show();
                    }
                })
                .setPositiveButton(R.string.save, null);
        final AlertDialog dialog = builder.create();
        // The save button keeps the dialog open while the name is missing
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // Setting the button's own OnClickListener replaces AlertDialog's default handler,
                // so the dialog closes only through the dismiss call below; the button exists only
                // once the dialog is shown, which is why this is set in onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimming makes a name of only spaces count as empty.
                        String foodName = foodNameAcTv.getText().toString().trim();
                        if (foodName.isEmpty()) {
                            // The error is shown on the name field, and nothing is saved or
                            // closed.
                            foodNameAcTv.setError(getResources().getString(R.string.required_field));
                        } else {
                            // Display text goes back to ISO text through toString; a time shown as
                            // 7:05 PM in 12-hour mode is saved as 19:05.
                            String introductionDate = LocalDate.parse(introductionDateEt.getText().toString(), dateFormatter).toString();
                            String introductionTime = LocalTime.parse(introductionTimeEt.getText().toString(), timeFormatter).toString();
                            boolean allergy = allergyBox.isChecked();
                            // When the allergy box is unchecked, both allergy values stay null in
                            // the updated Food, even if they were filled.
                            String allergyDate = null;
                            String allergyTime = null;
                            if (allergy) {
                                // Allergy text is parsed only when the box is checked, so hidden
                                // fields are never read.
                                allergyDate = LocalDate.parse(allergyDateEt.getText().toString(), dateFormatter).toString();
                                allergyTime = LocalTime.parse(allergyTimeEt.getText().toString(), timeFormatter).toString();
                            }
                            // The baby button maps to MainActivity.current_baby_id, which is the
                            // baby selected now rather than the food's original owner; with no
                            // button checked, the id is -1.
                            int radioButtonId = radioGroup.getCheckedRadioButtonId();
                            int babyId;
                            switch (radioButtonId) {
                                case R.id.baby_radio_button:
                                    babyId = MainActivity.current_baby_id;
                                    break;
                                case R.id.mommy_radio_button:
                                    babyId = RecContract.NewFoodEntry.MOMMY;
                                    break;
                                default:
                                    babyId = -1;
                                    break;
                            }
                            // Reusing the food's id makes the update target the same record.
                            int foodId = food.getId();
                            Food updateFood = new Food(foodId, babyId, foodName, introductionDate, introductionTime, allergy, allergyDate, allergyTime);
                            String foodNote = noteEt.getText().toString().trim();
                            // An empty note is not set on the updated Food.
                            if (!foodNote.isEmpty()) {
                                updateFood.setNote(foodNote);
                            }
                            // A new DBOperations is built for each save, with the current context
                            // and the listener from newInstance or the parent fragment.
                            dbOperations = new DBOperations(getContext(), mListener);
                            dbOperations.updateFood(updateFood);
                            // The dialog closes right after updateFood is called; the missing-name
                            // path never reaches here.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

}
