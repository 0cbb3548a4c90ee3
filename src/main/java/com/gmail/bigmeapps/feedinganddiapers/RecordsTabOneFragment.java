/*
 * Lists estimated feedings for the current baby. It queries feeding records with five title codes,
 * folds each record into the newest EstimatedFeeding when extend accepts it, reverses the result
 * and hands it to a RecyclerView adapter. A button opens a date picker and scrolls to the first
 * feeding on the chosen date, or shows a toast when there is none. Clicking an item opens a dialog
 * with that feeding's records. The list field is shared by onDataReceived, getPosition and
 * showRecordsDialog, so positions in all three refer to the same reversed order.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.adapters.EstimatedFeedingsRvAdapter;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.EstimatedFeeding;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.threeten.bp.LocalDate;

public class RecordsTabOneFragment extends Fragment
        implements DBOperations.EstimatedFeedingsAsyncResponse, EstimatedFeedingsRvAdapter.EstimatedFeedingsRvAdapterResponse {

    public static final String TAG = "RecordsTabOneFragment";

    private RecyclerView mRecyclerView;
    private ArrayList<EstimatedFeeding> list;
    private EstimatedFeedingsRvAdapter mAdapter;

    /**
     * Empty public constructor
     */
    public RecordsTabOneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_records_tab_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must exist before the query answers, because onDataReceived clears and refills
        // it.
        list = new ArrayList<>();
        mRecyclerView = getView().findViewById(R.id.est_feeds_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The query result comes back through onDataReceived.
        DBOperations dbOperations = new DBOperations(getActivity(), this);
        String selection = makeSelectionString();
        dbOperations.getData(selection);

        // scroll button
        AppCompatButton button = getView().findViewById(R.id.est_feeds_scroll_to_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); // starts with 0 - January
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog =
                        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // DatePicker months are 0-based like Calendar's, while LocalDate months
                        // are 1-based; picking March gives m = 2 and month 3 here.
                        LocalDate chosenDate = LocalDate.of(y, m + 1, d);
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        int index = getPosition(chosenDate);
                        if (index >= 0) {
                            // The matching item is placed 20 pixels below the top of the list.
                            mLayoutManager.scrollToPositionWithOffset(index, 20);
                        } else {
                            String str = getResources().getString(R.string.no_records_on_this_day);
                            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, year, month, day);
                pickerDialog.show();
            }
        });
    }

    private String makeSelectionString() {
        // For current_baby_id 5 this builds (baby_id = 5 AND title = 0) OR (baby_id = 5 AND title
        // = 1) OR … OR (baby_id = 5 AND title = 6), so titles 4, 5 and every other code are left
        // out.
        String selection = "(baby_id = " + MainActivity.current_baby_id;
        String leftBreastCaseStr = selection + " AND title = 0)";
        String rightBreastCaseStr = selection + " AND title = 1)";
        String bottleCaseStr = selection + " AND title = 2)";
        String solidsCaseStr = selection + " AND title = 3)";
        String bothBreastsCaseStr = selection + " AND title = 6)";
        return leftBreastCaseStr + " OR " + rightBreastCaseStr + " OR "
                + bottleCaseStr + " OR " + solidsCaseStr + " OR " + bothBreastsCaseStr;
    }

    /**
     * Each record either extends the newest feeding, which stays at the end of the list, or starts
     * a new feeding; on an empty list the first record always starts one.
     */
    private void addToEstList(Record record, ArrayList<EstimatedFeeding> list) {
        if (!list.isEmpty()) {
            EstimatedFeeding lastFeeding = list.get(list.size() - 1);
            // if extended - replace last record
            if (lastFeeding.extend(record)) {
                list.set(list.size() - 1, lastFeeding);
            } else {
                list.add(new EstimatedFeeding(record));
            }
        } else {
            list.add(new EstimatedFeeding(record));
        }
    }

    @Override
    public void onDataReceived(Cursor cursor) {
        if (!list.isEmpty()) {
            list.clear();
        }
        // Groups records from the cursor into estimated feedings: a record that
        // doesn't extend the last feeding starts a new EstimatedFeeding.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Every record is tagged with the current baby id rather than an id read from the
                // cursor.
                int title = cursor.getInt(cursor.getColumnIndex("title"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                Record record = new Record(MainActivity.current_baby_id, date, time, title);
                addToEstList(record, list);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        // The cursor is closed as soon as it has been read, so only the built list outlives this
        // call.
        cursor.close();
        // Reversing puts the last-built feeding first. The adapter is created on the first
        // delivery and given the rebuilt list on later ones.
        Collections.reverse(list);
        if (mAdapter != null) {
            mAdapter.changeList(list);
        } else {
            mAdapter = new EstimatedFeedingsRvAdapter(list, this, getContext());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    // search for specified date
    private int getPosition(LocalDate localDate) {
        // A linear search that returns the first index whose feeding date equals the given date,
        // or -1 if none does.
        for (int i = 0; i < list.size(); i++) {
            if (localDate.equals(list.get(i).getDate())) {
                return i;
            }
        }
        return -1;
    }

    // handle an event - click on estFeeds item
    @Override
    public void showRecordsDialog(int position) {
        // The position comes from the adapter and indexes the same reversed list.
        EstimatedFeeding estimatedFeeding = list.get(position);
        DialogFragment dialogFragment
                = ShowRecordsInEstRecDialogFragment.newInstance(estimatedFeeding);
        dialogFragment.show(getChildFragmentManager(), "ShowRecordsInEstRecDialogFragment");
    }
}
