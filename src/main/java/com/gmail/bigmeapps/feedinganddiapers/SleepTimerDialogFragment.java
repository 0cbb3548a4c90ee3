/*
 * A dialog for editing the start of a sleep that is still running. The fields are filled from the
 * start date, time and note that MainActivity holds, or from the current time if those values do
 * not parse. The date and time pickers rewrite the text fields and then run validateSleepPeriod,
 * which marks both fields when a check fails. Save parses the text back with the same formatters
 * and passes a Record carrying MainActivity.sleepId to DBOperations.updateRecord. Delete removes
 * the last "sleeping" record. Both actions build DBOperations with whichever of the two delegates
 * is set.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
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

public class SleepTimerDialogFragment extends AppCompatDialogFragment {
    /**
     * The sleep record before this one. Its end time is the earliest start allowed; when it is
     * null, that check is skipped.
     */
    private Record prevRecord;
    /**
     * At most one of the two delegates is set by a factory. Whichever is non-null decides which
     * DBOperations constructor is used.
     */
    private DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler;
    private DBOperations.MainFragmentAsyncResponse delegateMainFragment;
    private DBOperations dbOperations;
    private TextInputEditText startDateEt;
    private TextInputEditText startTimeEt;
    private TextInputLayout startTimeWrapper;
    private TextInputLayout startDateWrapper;
    private TextInputEditText noteEt;
    private TextView errorTv;
    /**
     * Both formatters are used to write the field text and to parse it back, so the text must
     * always be in their format.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24Hour;

    /**
     * Only prevRecord and the flag go into the Bundle. The delegate and formatters are plain
     * fields, so they do not survive when the system recreates the fragment.
     */
    public static SleepTimerDialogFragment newInstance(Record prevRecord,
                                                       DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler,
                                                       DateTimeFormatter dateFormatter,
                                                       DateTimeFormatter timeFormatter,
                                                       boolean is24Hour) {
        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("prevRecord", prevRecord);
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        fragment.delegateRecycler = delegateRecycler;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        return fragment;
    }

    /**
     * Same as the other factory, except that it sets the main-screen delegate.
     */
    public static SleepTimerDialogFragment newInstance(Record prevRecord,
                                                       DBOperations.MainFragmentAsyncResponse delegateMainFragment,
                                                       DateTimeFormatter dateFormatter,
                                                       DateTimeFormatter timeFormatter,
                                                       boolean is24Hour) {
        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("prevRecord", prevRecord);
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        fragment.delegateMainFragment = delegateMainFragment;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The previous record and the flag come from the arguments, which a fragment the system
        // recreates gets back; its formatters are then made for the flag and its delegate is the
        // screen that shows it.
        prevRecord = (Record) getArguments().getSerializable("prevRecord");
        is24Hour = getArguments().getBoolean("is24Hour");
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // A parent that is not the main-screen type is taken to be the records-list delegate.
        if (delegateMainFragment == null && delegateRecycler == null) {
            if (getParentFragment() instanceof DBOperations.MainFragmentAsyncResponse)
                delegateMainFragment = (DBOperations.MainFragmentAsyncResponse) getParentFragment();
            else delegateRecycler = (DBOperations.RecordsRecyclerViewAsyncResponse) getParentFragment();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_nap_timer, null);

        startDateWrapper = v.findViewById(R.id.sleep_timer_date_til);
        startTimeWrapper = v.findViewById(R.id.sleep_timer_time_til);
        startDateEt = v.findViewById(R.id.sleep_timer_date_et);
        startTimeEt = v.findViewById(R.id.sleep_timer_time_et);
        errorTv = v.findViewById(R.id.sleep_timer_error_tv);
        noteEt = v.findViewById(R.id.sleep_timer_note_et);

        // MainActivity.sleepNote fills the note field; a null or empty value leaves the field
        // blank.
        String note = MainActivity.sleepNote;
        if (note != null && !note.isEmpty()) {
            noteEt.setText(note);
        }

        // The stored start is ISO text. A null or malformed value throws, and the fields fall back
        // to the current date and time.
        try {
            LocalDate date = LocalDate.parse(MainActivity.sleepStartDate);
            LocalTime time = LocalTime.parse(MainActivity.sleepStartTime);

            LocalDateTime timer = LocalDateTime.of(date, time);
            startDateEt.setText(timer.toLocalDate().format(dateFormatter));
            startTimeEt.setText(timer.toLocalTime().format(timeFormatter));

        } catch (Exception e) {
            LocalDateTime timer = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            startDateEt.setText(timer.toLocalDate().format(dateFormatter));
            startTimeEt.setText(timer.toLocalTime().format(timeFormatter));
        }


        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LocalDate date = LocalDate.parse(startDateEt.getText().toString(),
                        dateFormatter);
                int year = date.getYear();
                int month = date.getMonthValue();
                int day = date.getDayOfMonth();
                // DatePickerDialog counts months from zero, so March (3) is passed as 2. onDateSet
                // adds the one back.
                month = month - 1;

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        month = month + 1;
                        LocalDate date = LocalDate.of(year, month, dayOfMonth);
                        startDateEt.setText(date.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, year, month, day);

                // This blocks future dates but not a future time on today's date, which is why the
                // time path also validates.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime time = LocalTime.parse(startTimeEt.getText().toString(),
                        timeFormatter);
                int hour = time.getHour();
                int minute = time.getMinute();

                // The picker opens at the time currently in the field and uses 12- or 24-hour mode
                // according to is24Hour.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime time = LocalTime.of(hour, minute);
                        startTimeEt.setText(time.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);

                timePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sleeping_in_process);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SleepTimerDialogFragment.this.getDialog().cancel();
            }
        });
        // Deletes the newest "sleeping" record of the current baby. Like the other builder
        // buttons, it closes the dialog.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (delegateMainFragment != null) {
                    dbOperations = new DBOperations(getContext(), delegateMainFragment);
                } else if (delegateRecycler != null) {
                    dbOperations = new DBOperations(getContext(), delegateRecycler);
                }
                dbOperations.deleteLastRecord(MainActivity.current_baby_id, "sleeping");
            }
        });
        // A null listener here; the real handler is attached in onShow.
        builder.setPositiveButton(R.string.save, null);

        final AlertDialog dialog = builder.create();
        // The positive button is wired here so the dialog stays open when validation fails
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // validateSleepPeriod always sets the date and time errors together, so
                        // checking the date wrapper covers every failed check. Validation runs
                        // only after a picker change, so values that were never edited are saved
                        // without checks.
                        if (startDateWrapper.getError() != null) {
                            return;
                        }

                        LocalDate date = LocalDate.parse(startDateEt.getText().toString(),
                                dateFormatter);
                        LocalTime time = LocalTime.parse(startTimeEt.getText().toString(),
                                timeFormatter);
                        // Reusing MainActivity.sleepId makes updateRecord overwrite the running
                        // sleep. Quantity and durations are zeroed, and date and time are stored
                        // as ISO text, for example "07:05".
                        Record record = new Record(MainActivity.current_baby_id);
                        record.set_id(MainActivity.sleepId);
                        record.setTitle_id(RecContract.RecEntry.SLEEP);
                        record.setDate(date.toString());
                        record.setTime(time.toString());
                        record.setQuantity(0);
                        record.setDurLeft(0);
                        record.setDurRight(0);
                        record.setNote(noteEt.getText().toString().trim());

                        if (delegateMainFragment != null) {
                            dbOperations = new DBOperations(getContext(), delegateMainFragment);
                        } else if (delegateRecycler != null) {
                            dbOperations = new DBOperations(getContext(), delegateRecycler);
                        }
                        dbOperations.updateRecord(record);
                        dialog.dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Clears the previous error, then checks in order that the start is not in the future, not at
     * or before the previous record's end, and not more than 24 hours ago. It stops at the first
     * failure.
     */
    private void validateSleepPeriod() {
        errorTv.setVisibility(View.GONE);
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);

        LocalDate date = LocalDate.parse(startDateEt.getText().toString(),
                dateFormatter);
        LocalTime time = LocalTime.parse(startTimeEt.getText().toString(),
                timeFormatter);
        LocalDateTime start = LocalDateTime.of(date, time);

        LocalDateTime currentDateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
        if (start.isAfter(currentDateTime)) {
            // A single-space error turns the field red without text under it; the message goes in
            // errorTv.
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_start_in_future);
            errorTv.setVisibility(View.VISIBLE);
            return;
        }

        if (prevRecord != null) {
            date = LocalDate.parse(prevRecord.getEndDate());
            time = LocalTime.parse(prevRecord.getEndTime());
            LocalDateTime endDateTime = LocalDateTime.of(date, time);

            // Comparing against end plus one second rejects a start equal to the end. With an end
            // of 10:00:00, a start of 10:00 fails and 10:01 passes.
            if (start.isBefore(endDateTime.plusSeconds(1))) {
                startDateWrapper.setError(" ");
                startTimeWrapper.setError(" ");
                String endDate = date.format(dateFormatter);
                String endTime = time.format(timeFormatter);
                String error = getString(R.string.error_sleep_timer_start_intersection) + "(" + endDate + " " + endTime + ").";

                errorTv.setText(error);
                errorTv.setVisibility(View.VISIBLE);
                return;
            }
        }

        // With now at 20:00, a start of 19:59 the day before fails and 20:00 passes, because
        // isBefore is strict.
        currentDateTime = currentDateTime.minusHours(24);
        if (start.isBefore(currentDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
        }
    }
}
