/*
 * Shows the current baby's records in a list, narrowed by type filters whose on/off flags live in
 * PersistentStorage. Every reload goes through makeSelectionString, which turns the flags into an
 * SQL selection and updates the filter label, then passes it to DBOperations.getData. The
 * resulting cursor comes back in onDataReceived and is swapped into the adapter. The filter
 * dialog's confirm and the adapter's delete and update callbacks all end in that same reload, and
 * deletions are also passed up to the hosting activity. A date picker scrolls to the first loaded
 * row with the chosen date, and onDestroy clears every filter flag.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.adapters.RecordsRvAdapter;
import com.gmail.bigmeapps.feedinganddiapers.adapters.RecyclerViewCursorAdapter;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.interfaces.RecordDeleted;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import java.util.Calendar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * The same instance is passed as listener to the filter dialog, to DBOperations for query results,
 * and to the adapter and the edit and sleep dialogs for row actions.
 */
public class RecordsTabTwoFragment extends Fragment implements
        FilterDialogFragment.NoticeFilterDialogListener,
        DBOperations.RecordsRecyclerViewAsyncResponse,
        RecordsRvAdapter.RecordsRvAdapterResponse {
    /**
     * Passed with this fragment to MainActivity.setMFragment in onAttach.
     */
    public static final String TAG = "RecordsTabTwoFragment";

    private PersistentStorage storage;

    private RecyclerView mRecyclerView;
    private RecyclerViewCursorAdapter mAdapter;
    private DBOperations dbOperations;
    private TextView filterTv;
    /**
     * Last cursor delivered by onDataReceived; getCursorPosition scans it, so the date search sees
     * only the rows the current filter loaded.
     */
    private Cursor mCursor;
    private boolean is24hour;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * The attached activity cast to RecordDeleted; it is set in onAttach and nulled in onDetach.
     */
    private RecordDeleted recordDeletedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation, so the 12/24-hour choice and both formatters stay fixed until
        // the fragment is recreated; all three are handed to the edit and sleep dialogs.
        is24hour = DateFormat.is24HourFormat(getContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_records_tab_two, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be assigned before makeSelectionString runs below, because that method reads the
        // filter flags from it.
        storage = PersistentStorage.getInstance(getContext());

        //filter init
        filterTv = getView().findViewById(R.id.filter_tv);
        AppCompatButton showFilterButton = getView().findViewById(R.id.show_filter_dialog_button);
        showFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        //recycler view init
        mRecyclerView = getView().findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(llm);
        dbOperations = new DBOperations(getActivity(), this);
        // The query result arrives through onDataReceived. The adapter built next takes whatever
        // mCursor holds at this point and is later given the returned cursor through changeCursor.
        dbOperations.getData(makeSelectionString());

        mAdapter = new RecordsRvAdapter(getContext(), this, mCursor);
        mRecyclerView.setAdapter(mAdapter);

        //scroll button
        AppCompatButton scrollToButton = getView().findViewById(R.id.scroll_to_button);
        scrollToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(
                        getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // DatePicker months run 0 to 11 while LocalDate expects 1 to 12,
                                // so picking March gives month 2 and calls LocalDate.of(year, 3,
                                // day).
                                LocalDate selectedLocalDate =
                                        LocalDate.of(year, (month + 1), day);
                                //find position of the selected date - loop through the cursor
                                LinearLayoutManager layoutManager =
                                        (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                // LocalDate.toString gives ISO yyyy-MM-dd text, compared as a
                                // plain string, so a row matches only when its date column holds
                                // exactly that text.
                                int pos =
                                        getCursorPosition(selectedLocalDate.toString());
                                if (pos >= 0) {
                                    // Brings the matched row near the top, offset 20 pixels from
                                    // the list's start.
                                    layoutManager.scrollToPositionWithOffset(pos, 20);
                                } else {
                                    String noRecordsOnThisDay =
                                            getResources().getString(R.string.no_records_on_this_day);
                                    Toast.makeText(
                                            getContext(),
                                            noRecordsOnThisDay,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        year, month, day);
                dialog.show();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host is a MainActivity that also
        // implements RecordDeleted.
        recordDeletedListener = (RecordDeleted) context;
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.setMFragment(this, TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recordDeletedListener = null;
    }

    private void showFilterDialog() {
        FilterDialogFragment dialog = FilterDialogFragment.newInstance(this);
        dialog.show(getChildFragmentManager(), "FilterDialogFragment");
    }

    /**
     * Builds the WHERE text for DBOperations.getData and sets filterTv to match. With all eight
     * flags off, or all eight on, only the baby test is used, as "(COLUMN_BABY_ID = id)".
     * Otherwise each enabled type adds its own group, joined by OR. For baby 3 with left breast
     * and bottle on, the result is "(COLUMN_BABY_ID = 3 AND COLUMN_REC_TITLE = LEFT_BREAST) OR
     * (COLUMN_BABY_ID = 3 AND COLUMN_REC_TITLE = BOTTLE)", using the real column names and
     * constant values. Repeating the baby test in each group keeps other babies' rows out.
     */
    private String makeSelectionString() {
        // The opening parenthesis is left open here; each branch closes it, either directly or
        // after adding an AND term.
        String selection = "(" + RecContract.RecEntry.COLUMN_BABY_ID + " = "
                + MainActivity.current_baby_id;
        StringBuilder finalSelection = new StringBuilder();
        boolean both_breasts = storage.getBooleanProperty("both_breasts_filter");
        boolean left_breast =  storage.getBooleanProperty("left_breast_filter");
        boolean right_breast = storage.getBooleanProperty("right_breast_filter");
        boolean bottle = storage.getBooleanProperty("bottle_filter");
        boolean solids = storage.getBooleanProperty("solids_filter");
        boolean wet_diapers = storage.getBooleanProperty("wet_diapers_filter");
        boolean dirty_diapers = storage.getBooleanProperty("dirty_diapers_filter");
        boolean sleep = storage.getBooleanProperty("sleep_filter");
        if (!both_breasts && !left_breast && !right_breast && !bottle && !solids && !wet_diapers
                && !dirty_diapers && !sleep) {
            filterTv.setText(R.string.filter_is_off);
            finalSelection.append(selection).append(")");
            return finalSelection.toString();
        }
        if (both_breasts && left_breast && right_breast && bottle && solids && wet_diapers
                && dirty_diapers && sleep) {
            filterTv.setText(R.string.filter_is_on);
            finalSelection.append(selection).append(")");
            return finalSelection.toString();
        }
        if (both_breasts) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.BOTH_BREASTS + ")";
            // Only the first enabled group is written without a leading OR; the same check repeats
            // in every branch below.
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (left_breast) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.LEFT_BREAST + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (right_breast) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.RIGHT_BREAST + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (bottle) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.BOTTLE + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (solids) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.SOLIDS + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (wet_diapers) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.DIAPER_WET + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (dirty_diapers) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.DIAPER_DIRTY + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        if (sleep) {
            String clause = selection + " AND " + RecContract.RecEntry.COLUMN_REC_TITLE
                    + " = " + RecContract.RecEntry.SLEEP + ")";
            if (!(finalSelection.length() == 0)) {
                finalSelection.append(" OR ");
            }
            finalSelection.append(clause);
        }
        // Reached only when some but not all flags are on, so at least one group has been
        // appended.
        filterTv.setText(R.string.filter_is_on);
        return finalSelection.toString();
    }

    @Override
    public void onDialogPositiveClick() {
        // Rebuilds the selection from the flags currently in storage and reloads the list.
        dbOperations.getData(makeSelectionString());
    }

    @Override
    public void onDataReceived(Cursor cursor) {
        mCursor = cursor;
        // The adapter swaps in the new rows, and mCursor keeps the same reference for
        // getCursorPosition.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onRecordDeleted(Record record) {
        dbOperations.getData(makeSelectionString());
        // The list reloads first, then the deletion is passed on; recordDeletedListener is set
        // only between onAttach and onDetach.
        recordDeletedListener.onRecordDeleted(record);
    }

    @Override
    public void onDeleteLastRecord(Record record) {
        dbOperations.getData(makeSelectionString());
        recordDeletedListener.onRecordDeleted(record);
    }

    @Override
    public void onRecordUpdated() {
        // First half of a two-step refresh: DBOperations answers through onGetLastOperationsData,
        // which then reloads the list.
        dbOperations.getLastOperationsData();
    }

    @Override
    public void onGetLastOperationsData() {
        dbOperations.getData(makeSelectionString());
    }

    @Override
    public void onGetLastFinishedSleepRecord(Record record) {
        // Reached through getLastSleep: DBOperations looks up the last finished sleep record and
        // returns it here, and the timer dialog opens with this fragment as its listener.
        SleepTimerDialogFragment dialog =
                SleepTimerDialogFragment.newInstance(
                        record,
                        this,
                        dateFormatter,
                        timeFormatter,
                        is24hour);
        dialog.show(getChildFragmentManager(), "SleepTimerDialogFragment");
    }

    /**
     * Walks the cursor from its first row and returns the position of the first row whose date
     * column equals the given text. It returns -1 when no row matches or the cursor is empty. This
     * moves mCursor, which is the same object the adapter was given.
     */
    private int getCursorPosition(String selectedLocalDate){
        if(mCursor.moveToFirst()) {
            do {
                String s = mCursor.getString(mCursor.getColumnIndex("date"));
                if (selectedLocalDate.equals(s)) {
                    return mCursor.getPosition();
                }
            } while(mCursor.moveToNext());
        }
        return -1;
    }

    @Override
    public void showEditRecordDialog(Record record) {
        EditRecordDialogFragment dialog =
                EditRecordDialogFragment.newInstance(
                        record,
                        this,
                        dateFormatter,
                        timeFormatter,
                        is24hour);
        dialog.show(getChildFragmentManager(), "EditRecordDialogFragment");
    }

    @Override
    public void getLastSleep() {
        // Uses MainActivity.current_baby_id, the same static value makeSelectionString filters on.
        dbOperations.getLastFinishedSleepRecord(MainActivity.current_baby_id);
    }

    @Override
    public void onDestroy() {
        // Resets every filter flag to false, so the next instance starts with the filter off and
        // shows the baby's full list.
        PersistentStorage storage = PersistentStorage.getInstance(getContext());
        storage.addBooleanProperty("both_breasts_filter", false);
        storage.addBooleanProperty("left_breast_filter", false);
        storage.addBooleanProperty("right_breast_filter", false);
        storage.addBooleanProperty("bottle_filter", false);
        storage.addBooleanProperty("solids_filter", false);
        storage.addBooleanProperty("wet_diapers_filter", false);
        storage.addBooleanProperty("dirty_diapers_filter", false);
        storage.addBooleanProperty("sleep_filter", false);
        super.onDestroy();
    }

}
