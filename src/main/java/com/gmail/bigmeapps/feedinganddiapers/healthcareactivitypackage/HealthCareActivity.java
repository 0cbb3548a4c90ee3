/*
 * Shows the current baby's health records in a list and keeps it in step with the database.
 * onCreate applies the saved theme and builds the date and time formatters. It gives the adapter
 * no cursor yet and starts a query through DBOperations. Each result comes back in
 * onHealthCareDataReceived, which may wrap the cursor so temperatures read in Fahrenheit and then
 * swaps it into the adapter. Adding, deleting or updating a record runs the whole query again.
 * showEditHealthRecordDialog, which the FAB calls with null, opens the record dialog with the same
 * formatters and 24-hour flag that the list uses.
 */
package com.gmail.bigmeapps.feedinganddiapers.healthcareactivitypackage;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.adapters.HealthRecordsRvAdapter;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.HealthRecord;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Lists the current baby's medicines and health records, newest first. Temperatures are stored in
 * degrees Celsius and shown in degrees Fahrenheit when IS_FAHRENHEIT is set.
 */
public class HealthCareActivity extends AppCompatActivity
        implements DBOperations.HealthCareActivityAsyncResponse, HealthRecordsRvAdapter.HealthRecordsRvAdapterResponse {

    private DBOperations dbOperations;
    private HealthRecordsRvAdapter mAdapter;
    /**
     * These are built once in onCreate and handed to both the adapter and every dialog, so the
     * list and the dialogs format dates and times the same way.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24hour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views pick it up.
        setCustomTheme(PersistentStorage.getInstance(this).getIntProperty("current_theme_num"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care);
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);

        // The system 12 or 24 hour setting is read once here, so a change to it shows only after
        // the activity is created again.
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);

        RecyclerView recyclerView = findViewById(R.id.health_records_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Query results arrive through onHealthCareDataReceived, which swaps them into the adapter.
        mAdapter = new HealthRecordsRvAdapter(this, null, dateFormatter, timeFormatter);
        recyclerView.setAdapter(mAdapter);

        FloatingActionButton actionButton = findViewById(R.id.fab_health);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditHealthRecordDialog(null);
            }
        });

        // The activity is passed both as the context and as the listener for results, and it must
        // exist before loadData runs.
        dbOperations = new DBOperations(this, this);
        loadData();
    }

    private void loadData() {
        // The baby id is bound as a string argument, so id 3 queries with the selection "baby_id =
        // ?" and the argument "3".
        dbOperations.getHealthCareData("baby_id = ?", String.valueOf(MainActivity.current_baby_id));
    }

    // a null record opens the dialog for a new record
    @Override
    public void showEditHealthRecordDialog(HealthRecord rec) {
        HealthRecordDialogFragment dialogFragment = HealthRecordDialogFragment
                .newInstance(this, rec, dateFormatter, timeFormatter, is24hour);
        dialogFragment.show(getSupportFragmentManager(), "HealthRecordDialogFragment");
    }

    @Override
    public void onHealthCareDataReceived(Cursor cursor) {
        // The preference is read on each load, so a unit chosen in the dialog shows after saving.
        if (PersistentStorage.getInstance(this).getBooleanProperty(PersistentStorage.IS_FAHRENHEIT)) {
            // Only the copy that is read for display is converted, because the database keeps
            // Celsius.
            cursor = new FahrenheitCursor(cursor);
        }
        mAdapter.changeCursor(cursor);
    }

    /**
     * Every change reloads all records rather than patching the shown list, so the list's order
     * and contents always come from a fresh query.
     */
    @Override
    public void onHealthRecordAdded() {
        loadData();
    }

    @Override
    public void onHealthRecordDeleted() {
        loadData();
    }

    @Override
    public void onHealthRecordUpdated() {
        loadData();
    }

    // rounded to one decimal for display
    static double toFahrenheit(double celsius) {
        // For example, 36.6 gives 97.88, then 978.8, which rounds to 979 and gives 97.9.
        return Math.round((celsius * 9 / 5 + 32) * 10) / 10.0;
    }

    // rounded to two decimals, so a value entered in Fahrenheit shows back as entered
    static double toCelsius(double fahrenheit) {
        // For example, 100 gives 37.777…, which is stored as 37.78, and toFahrenheit turns that
        // back into 100.004, which rounds to 100.0.
        return Math.round((fahrenheit - 32) * 5 / 9 * 100) / 100.0;
    }

    /**
     * Hands the adapter temperatures in Fahrenheit. Values of zero or less mean no temperature and
     * pass unchanged.
     */
    private static class FahrenheitCursor extends CursorWrapper {

        FahrenheitCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public double getDouble(int columnIndex) {
            double value = super.getDouble(columnIndex);
            // The column index is looked up on each call. If the cursor has no temperature column,
            // getColumnIndex gives -1, which matches no real column, so all values pass through.
            // Only reads made through getDouble are converted.
            if (columnIndex == getColumnIndex("temperature") && value > 0) {
                return toFahrenheit(value);
            }
            return value;
        }
    }

    /**
     * A number that matches no case sets no theme, so the activity keeps the theme it was given.
     */
    private void setCustomTheme(int theme_num) {
        switch (theme_num) {
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal);
                break;
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink);
                break;
        }
    }
}
