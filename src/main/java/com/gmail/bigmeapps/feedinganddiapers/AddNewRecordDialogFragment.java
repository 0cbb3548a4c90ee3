/*
 * Shows a dialog for adding one baby-care record and saves it through DBOperations.addRecord. The
 * spinner choice sets the record's title id and decides which input groups are visible; the save
 * handler later picks its branch by that same visibility. Date and time fields start at the
 * current moment and are changed through pickers; the text is always parsed back with the same
 * dateFormatter and timeFormatter that wrote it. For sleep, a start/end pair is prefilled and
 * checked by validateSleepPeriod against the clock, a running sleep timer held in MainActivity
 * static fields, ordering and a 24-hour limit. The dialog closes only when a title is set and no
 * sleep error is showing.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class AddNewRecordDialogFragment extends AppCompatDialogFragment {
    /**
     * Receives the outcome of the insert; it is null after the fragment is recreated, and is then
     * looked up again at save time.
     */
    private DBOperations.MainFragmentAsyncResponse mListener;
    private TextInputEditText dateEt, timeEt, noteEt;
    private EditText durationEt, leftDurEt, rightDurEt, quantityEt;
    /**
     * sleepLayout and allNotSleepLayout are switched as a pair by setSleepLayout; the other four
     * are toggled per spinner position.
     */
    private LinearLayout durationEtLayout, leftDurLayout, rightDurLayout, quantityLayout, sleepLayout, allNotSleepLayout;
    private DateTimeFormatter dateFormatter, timeFormatter;
    /**
     * Read from the arguments in onCreateDialog; it picks the time formatter fallback and the
     * clock style of every TimePickerDialog.
     */
    private boolean is24Hour;
    /**
     * Created fresh in each onCreateDialog; the spinner sets only its title id, and the save
     * handler fills in the rest.
     */
    private Record record;
    private TextInputEditText startDateEt, startTimeEt, endDateEt, endTimeEt;
    private TextInputLayout startDateWrapper, startTimeWrapper, endDateWrapper, endTimeWrapper;
    private TextView errorTv;

    /**
     * One icon per spinner position, in the same order as the cases in onItemSelected;
     * SpinnerAdapter indexes it by position, so the spinner entries must not outnumber its eight
     * items.
     */
    private Integer[] imageArray = {
            R.drawable.ic_breast, R.drawable.ic_breast, R.drawable.ic_feeding_bottle_with_heart, R.drawable.ic_baby_food,
            R.drawable.ic_diaper, R.drawable.ic_diaper, R.drawable.ic_breast, R.drawable.ic_teddy_bear};
    /**
     * Tint colour for the icon at the same spinner position; it has the same length and order as
     * imageArray.
     */
    private Integer[] colorArray = {
            R.color.purple_400_accent, R.color.purple_400_accent, R.color.pink_primary, R.color.teal,
            R.color.amber, R.color.brown_primary, R.color.purple_primary, R.color.indigo_dark};

    /**
     * The 24-hour flag goes in the arguments, which a fragment the system recreates gets back; the
     * other values are fields, which it makes again or finds when it saves.
     */
    public static AddNewRecordDialogFragment newInstance(DBOperations.MainFragmentAsyncResponse listener,
                                                         DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter, boolean is24Hour) {
        AddNewRecordDialogFragment fragment = new AddNewRecordDialogFragment();
        fragment.mListener = listener;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        Bundle args = new Bundle();
        // The key must match the one read back in onCreateDialog.
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The arguments exist whenever the fragment was built by newInstance or restored after
        // being built that way.
        is24Hour = getArguments().getBoolean("is24Hour");
        String[] nameArray = getResources().getStringArray(R.array.spinner_entries);
        // A new Record bound to the baby selected in MainActivity at the moment the dialog is
        // built.
        record = new Record(MainActivity.current_baby_id);
        PersistentStorage storage = PersistentStorage.getInstance(getContext());

        // Inflated with no parent because AlertDialog.Builder.setView supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_edit_record, null);
        allNotSleepLayout = view.findViewById(R.id.all_not_sleep_layout);
        sleepLayout = view.findViewById(R.id.sleep_item_layout);
        errorTv = view.findViewById(R.id.sleep_error_tv);
        startDateWrapper = view.findViewById(R.id.sleep_start_date_til);
        startTimeWrapper = view.findViewById(R.id.sleep_start_time_til);
        endDateWrapper = view.findViewById(R.id.sleep_end_date_til);
        endTimeWrapper = view.findViewById(R.id.sleep_end_time_til);
        startDateEt = view.findViewById(R.id.sleep_start_date_et);
        startTimeEt = view.findViewById(R.id.sleep_start_time_et);
        endDateEt = view.findViewById(R.id.sleep_end_date_et);
        endTimeEt = view.findViewById(R.id.sleep_end_time_et);

        // Fallbacks for when the fields are empty, for example after the system recreates the
        // fragment. The same formatter must be used for writing and parsing each field, or the
        // later LocalDate/LocalTime.parse calls fail.
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // Must run after the four sleep fields are found and both formatters are set, since it
        // writes formatted text into those fields.
        manageSleepLayoutItems();
        durationEtLayout = view.findViewById(R.id.duration_et_layout);
        durationEt = view.findViewById(R.id.duration_et);
        leftDurLayout = view.findViewById(R.id.left_dur_layout);
        leftDurEt = view.findViewById(R.id.left_dur_et);
        rightDurLayout = view.findViewById(R.id.right_dur_layout);
        rightDurEt = view.findViewById(R.id.right_dur_et);
        quantityLayout = view.findViewById(R.id.quantity_layout);
        quantityEt = view.findViewById(R.id.quantity_et);
        noteEt = view.findViewById(R.id.note_et);

        TextView quantity_units_tv = view.findViewById(R.id.units_tv);
        // The code treats -1 as "never set". The default ML is stored so that later reads of this
        // property agree with the label shown here.
        int units = storage.getIntProperty("bottle_units");
        if (units == -1) {
            storage.addIntProperty("bottle_units", AccountSettingsActivity.ML);
            units = AccountSettingsActivity.ML;
        }
        String units_txt;
        // Millilitres accept whole numbers only, while fluid ounces also accept a decimal point.
        // An unknown value leaves the input type unchanged and shows no unit label.
        switch (units) {
            case AccountSettingsActivity.ML:
                quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                units_txt = getContext().getResources().getString(R.string.ml_str);
                break;
            case AccountSettingsActivity.FL_OZ:
                quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                units_txt = getContext().getResources().getString(R.string.oz_str);
                break;
            default:
                units_txt = "";
        }
        quantity_units_tv.setText(units_txt);

        AppCompatSpinner spinner = view.findViewById(R.id.rec_spinner);
        // The adapter takes the outer imageArray as its own field; colours are read from the outer
        // colorArray directly.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(), R.layout.rec_spinner_item, nameArray, imageArray);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mapping: 0 left breast, 1 right breast (single duration field); 2 bottle
                // (quantity); 3 solids, 4 wet diaper, 5 dirty diaper (no extra fields); 6 both
                // breasts (two duration fields); 7 sleep (start/end block). The visibility set
                // here is what the save handler branches on.
                switch (position) {
                    case 0:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.LEFT_BREAST);
                        durationEtLayout.setVisibility(View.VISIBLE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.RIGHT_BREAST);
                        durationEtLayout.setVisibility(View.VISIBLE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.BOTTLE);
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.SOLIDS);
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.DIAPER_WET);
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.DIAPER_DIRTY);
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                        setSleepLayout(false);
                        record.setTitle_id(RecContract.RecEntry.BOTH_BREASTS);
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.VISIBLE);
                        rightDurLayout.setVisibility(View.VISIBLE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 7:
                        // The sleep case does not reset the four sub-layouts. The save handler
                        // checks sleepLayout first, so their leftover visibility has no effect.
                        record.setTitle_id(RecContract.RecEntry.SLEEP);
                        setSleepLayout(true);
                        break;
                }
            }

            // An empty selection changes nothing; the record keeps its last title id.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The system-default zone's wall-clock time seeds the single date and time fields.
        ZonedDateTime currDate = ZonedDateTime.now(ZoneId.systemDefault());
        LocalDate today = currDate.toLocalDate();
        LocalTime now = currDate.toLocalTime();

        dateEt = view.findViewById(R.id.date);
        timeEt = view.findViewById(R.id.time);
        dateEt.setText(today.format(dateFormatter));
        timeEt.setText(now.format(timeFormatter));

        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text was written with dateFormatter, so parsing with it recovers the date to
                // open the picker on.
                LocalDate currDate = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                int year = currDate.getYear();
                // Android's DatePicker counts months from 0, while LocalDate counts from 1. For
                // March, getMonthValue gives 3 and the picker gets 2; onDateSet then adds 1 back.
                int month = currDate.getMonthValue() - 1;
                int day = currDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        dateEt.setText(date.format(dateFormatter));
                    }
                }, year, month, day);
                // Blocks picking any day after today.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the picker with the shown time; is24Hour decides whether it shows a
                // 24-hour or AM/PM clock.
                LocalTime currTime = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                int hour = currTime.getHour();
                int minute = currTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime time = LocalTime.of(hour, minute);
                        timeEt.setText(time.format(timeFormatter));
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.new_record);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without saving anything.
                AddNewRecordDialogFragment.this.getDialog().cancel();
            }
        });
        // The listener is null here so that Android does not dismiss the dialog automatically on
        // click. The real handler is attached in onShow, which keeps the dialog open when
        // validation fails.
        builder.setPositiveButton(R.string.save, null);
        AlertDialog dialog = builder.create();
        // The dialog's buttons can be fetched with getButton only once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int title_id = record.getTitle_id();
                        // With no title id set, a click does nothing and the dialog stays open.
                        if (title_id != -1) {
                            // The sleep layout is visible only after spinner position 7 is chosen,
                            // so it selects the start/end path.
                            if (sleepLayout.getVisibility() == View.VISIBLE) {
                                // Every failure path in validateSleepPeriod sets an error on
                                // endDateWrapper, so this check catches each one. The start-date
                                // check adds nothing beyond that. While an error is shown, the
                                // click returns and the dialog stays open. The fields are checked
                                // as they are now, also when no picker was used.
                                validateSleepPeriod();
                                if (startDateWrapper.getError() != null || endDateWrapper.getError() != null) return;
                                LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                                LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                                LocalDate endDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                                LocalTime endTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                                // Dates and times are stored in ISO-8601 text from toString, not
                                // in the locale display format. The start goes to date/time and
                                // the end to endDate/endTime.
                                record.setDate(startDate.toString());
                                record.setTime(startTime.toString());
                                record.setEndDate(endDate.toString());
                                record.setEndTime(endTime.toString());
                            } else {
                                // For every kind except sleep, a single date and time come from
                                // the main fields. The date picker cannot go past today, but the
                                // time can be later than now.
                                LocalDate date = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                                LocalTime time = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                                record.setDate(date.toString());
                                record.setTime(time.toString());

                                // Only positions 0 and 1 show this field. Its minutes go to the
                                // left or the right duration according to the title id, and an
                                // empty field leaves both durations untouched.
                                if (durationEtLayout.getVisibility() == View.VISIBLE) {
                                    String durationStr = durationEt.getText().toString().trim();
                                    if (!durationStr.isEmpty()) {
                                        // Minutes are stored as seconds: "15" becomes 900. Text
                                        // that is not a whole number makes Integer.valueOf throw
                                        // NumberFormatException.
                                        int duration = Integer.valueOf(durationStr) * 60;
                                        switch (title_id) {
                                            case RecContract.RecEntry.LEFT_BREAST:
                                                record.setDurLeft(duration);
                                                break;
                                            case RecContract.RecEntry.RIGHT_BREAST:
                                                record.setDurRight(duration);
                                                break;
                                        }
                                    }
                                    record.setQuantity(0.0);
                                } else if (leftDurLayout.getVisibility() == View.VISIBLE) {
                                    String leftDuration = leftDurEt.getText().toString().trim();
                                    String rightDuration = rightDurEt.getText().toString().trim();
                                    if (!leftDuration.isEmpty()) record.setDurLeft(Integer.valueOf(leftDuration) * 60);
                                    if (!rightDuration.isEmpty()) record.setDurRight(Integer.valueOf(rightDuration) * 60);
                                    record.setQuantity(0.0);
                                } else if (quantityLayout.getVisibility() == View.VISIBLE) {
                                    String quantity = quantityEt.getText().toString().trim();
                                    double quantityVal = 0.0;
                                    if (!quantity.isEmpty()) quantityVal = Double.parseDouble(quantity);
                                    record.setQuantity(quantityVal);
                                    record.setDurLeft(0);
                                    record.setDurRight(0);
                                } else {
                                    // Solids and diapers carry no amount or duration, so all three
                                    // are zeroed.
                                    record.setQuantity(0.0);
                                    record.setDurLeft(0);
                                    record.setDurRight(0);
                                }
                            }

                            // Trimmed; an empty note is stored as an empty string.
                            String note = noteEt.getText().toString().trim();
                            record.setNote(note);
                            // The listener passed to newInstance receives the result of the
                            // insert; a recreated fragment finds the home screen shown now.
                            if (mListener == null) mListener = (DBOperations.MainFragmentAsyncResponse)
                                    getFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
                            // The record goes to DBOperations with the context and listener, and
                            // the dialog is dismissed right after handing it off.
                            DBOperations dbOp = new DBOperations(getContext(), mListener);
                            dbOp.addRecord(record);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Prefills the sleep start/end fields and wires their pickers. Every picker callback re-runs
     * validateSleepPeriod, so errors appear as soon as a value changes.
     */
    private void manageSleepLayoutItems() {
        LocalDateTime defaultStartDateTime;
        // By default the sleep ends now, in the system zone.
        LocalDateTime defaultEndDateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();

        // A timer start without an end means a sleep is running. The default end then moves to the
        // timer's start, since a logged sleep may not overlap it. Those static fields hold ISO
        // text, so they are parsed without a formatter.
        if (MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null) {
            LocalDate sleepStartDate = LocalDate.parse(MainActivity.sleepStartDate);
            LocalTime sleepStartTime = LocalTime.parse(MainActivity.sleepStartTime);
            defaultEndDateTime = LocalDateTime.of(sleepStartDate, sleepStartTime);
        }

        endDateEt.setText(defaultEndDateTime.toLocalDate().format(dateFormatter));
        endTimeEt.setText(defaultEndDateTime.toLocalTime().format(timeFormatter));

        // The start is two hours before the end, with the date carried along: an end of 14:30
        // gives 12:30 the same day, and 01:00 gives 23:00 on the previous day.
        defaultStartDateTime = defaultEndDateTime.minusHours(2);
        startDateEt.setText(defaultStartDateTime.toLocalDate().format(dateFormatter));
        startTimeEt.setText(defaultStartDateTime.toLocalTime().format(timeFormatter));

        endDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate currDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                int year = currDate.getYear();
                int month = currDate.getMonthValue() - 1;
                int day = currDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        LocalDate sleepEndDate = LocalDate.of(year, month + 1, day);
                        endDateEt.setText(sleepEndDate.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, year, month, day);
                // Neither the end date nor the start date can be picked past today; a future time
                // on today is caught by validateSleepPeriod.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate currDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                int year = currDate.getYear();
                int month = currDate.getMonthValue() - 1;
                int day = currDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        LocalDate sleepStartDate = LocalDate.of(year, month + 1, day);
                        startDateEt.setText(sleepStartDate.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        endTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalTime currTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                int hour = currTime.getHour();
                int minute = currTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime sleepEndTime = LocalTime.of(hour, minute);
                        endTimeEt.setText(sleepEndTime.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalTime currTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                int hour = currTime.getHour();
                int minute = currTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime sleepStartTime = LocalTime.of(hour, minute);
                        startTimeEt.setText(sleepStartTime.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });
    }

    /**
     * Exactly one of the two blocks is visible at any time: the sleep start/end block or the
     * common date/time block.
     */
    private void setSleepLayout(boolean setSleep) {
        allNotSleepLayout.setVisibility(setSleep ? View.GONE : View.VISIBLE);
        sleepLayout.setVisibility(setSleep ? View.VISIBLE: View.GONE);
    }

    /**
     * Errors are marked by setting " " on the field wrappers, which turns on their error styling
     * with no inline text, while the message goes in errorTv. It parses all four fields with the
     * shared formatters and reports at most one message.
     */
    private void validateSleepPeriod() {
        // Old errors are cleared first, so a corrected value removes the marks left by an earlier
        // check.
        errorTv.setVisibility(View.GONE);
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);
        endDateWrapper.setError(null);
        endTimeWrapper.setError(null);

        LocalDate sleepStartDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
        LocalTime sleepStartTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
        LocalDate sleepEndDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
        LocalTime sleepEndTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
        LocalDateTime startDateTime = LocalDateTime.of(sleepStartDate, sleepStartTime);
        LocalDateTime endDateTime = LocalDateTime.of(sleepEndDate, sleepEndTime);

        // An end later than now fails. Control then falls through to the order checks, whose
        // message, if one applies, replaces this text.
        if (endDateTime.isAfter(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime())) {
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_ends_in_future);
            errorTv.setVisibility(View.VISIBLE);
        } else {
            if (MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null) {
                LocalDate sleepNowStartDate = LocalDate.parse(MainActivity.sleepStartDate);
                LocalTime sleepNowStartTime = LocalTime.parse(MainActivity.sleepStartTime);
                LocalDateTime sleepNowStartDateTime = LocalDateTime.of(sleepNowStartDate, sleepNowStartTime);
                // While a timer runs, the end must come strictly before the timer start. With a
                // start of 22:00, an end of 22:00 fails, because it is after 21:59:59, while 21:59
                // passes. This branch returns, so the order checks are skipped.
                if (endDateTime.isAfter(sleepNowStartDateTime.minusSeconds(1))) {
                    endDateWrapper.setError(" ");
                    endTimeWrapper.setError(" ");
                    errorTv.setText(R.string.error_sleep_timer_intersection);
                    errorTv.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        // An end before the start marks all four fields. Equal start and end are allowed.
        if (endDateTime.isBefore(startDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_end_precedes_start);
            errorTv.setVisibility(View.VISIBLE);
        } else if (startDateTime.plusHours(24).isBefore(endDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws each spinner entry as its label with the icon for that position on the left.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        private Context ctx;
        private String[] contentArray;
        private Integer[] imageArray;

        SpinnerAdapter(Context context, int textViewResourceId, String[] objects, Integer[] imageArray) {
            super(context, textViewResourceId, objects);
            this.ctx = context;
            this.contentArray = objects;
            this.imageArray = imageArray;
        }

        /**
         * The collapsed spinner and its drop-down list use the same row, so both show the icon and
         * the tint.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for each call, and it is not attached to the parent.
            View spinnerView = inflater.inflate(R.layout.rec_spinner_item, parent, false);
            TextView spinnerItemTv = spinnerView.findViewById(R.id.rec_spinner_item_tv);
            spinnerItemTv.setText(contentArray[position]);
            // The icon goes on the left; the zeros mean no drawable on the top, right or bottom.
            spinnerItemTv.setCompoundDrawablesWithIntrinsicBounds(imageArray[position], 0, 0, 0);
            // setCompoundDrawableTintList is available from API 23 (M). On older versions the
            // icons keep their own colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ColorStateList colorList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorArray[position]));
                spinnerItemTv.setCompoundDrawableTintList(colorList);
            }
            return spinnerView;
        }
    }
}
