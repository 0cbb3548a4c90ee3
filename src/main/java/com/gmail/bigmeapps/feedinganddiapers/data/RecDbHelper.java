package com.gmail.bigmeapps.feedinganddiapers.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Selects and creates the database which app uses.
 */
class RecDbHelper extends SQLiteOpenHelper{
    /**
     * Name of database and database version.
     */
    private static final String DATABASE_NAME = "records.db";
    /**
     * Bumping this number makes the platform call onUpgrade with the stored version as oldVersion
     * and this value as newVersion. Each branch there matches one exact pair, so a new version
     * needs a branch for every older version. A pair with no branch still gets the new version
     * stamped with no schema change. Lowering the number makes SQLiteOpenHelper's default
     * onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * An instance of this class that is shared across activities.
     */
    private static RecDbHelper mInstance = null;

    /**
     * Returns an instance of the database helper.
     * @param context The context of the parent activity
     * @return A new database helper instance if the instance is null
     * or the current instance if it is not null.
     */
    public static synchronized RecDbHelper getInstance(Context context) {
        // The method is synchronized so two threads racing here cannot each build a helper and
        // open the same file through two connections.
        if (mInstance == null) {
            // Holding the application context lets this long-lived static avoid keeping the
            // calling activity alive. Only the context from the first call is ever used.
            mInstance = new RecDbHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Private constructor for the data helper.
     * @param context The app's context.
     */
    private RecDbHelper(Context context){
        // Passing null as the factory gives the default cursors. The database file is only opened
        // or created on the first getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates a new database.
     * @param sqLiteDatabase The instance of the database that is created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Create a String that contains the SQL statement to create the records table
        String sqlCreateRecordsTable = "CREATE TABLE records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "baby_id INTEGER NOT NULL, "
                + "date TEXT NOT NULL, "
                + "time TEXT NOT NULL, "
                + "title INTEGER NOT NULL, "
                + "spare TEXT, "
                + "feeding_duration INTEGER, "
                + "both_right_duration INTEGER, "
                + "quantity REAL, "
                + "end_date TEXT, "
                + "end_time TEXT"
                + ");";

        // Create a String that contains the SQL statement to create the babies table
        String sqlCreateBabiesTable = "CREATE TABLE babies ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "baby_id TEXT NOT NULL, "
                + "date_of_birth TEXT NOT NULL, "
                + "theme_id INTEGER NOT NULL, "
                + "spare_column TEXT"
                + ");";

        // Create a String that contains the SQL statement to create the NEW foods table
        String sqlCreateNewFoodsTable = "CREATE TABLE new_foods ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "baby_id INTEGER NOT NULL, "
                + "product_name TEXT NOT NULL, "
                + "date_of_introduction TEXT NOT NULL, "
                + "time_of_introduction TEXT NOT NULL, "
                + "allergy_state INTEGER NOT NULL, "
                + "date_of_allergy TEXT, "
                + "time_of_allergy TEXT, "
                + "spare_foods TEXT"
                + ");";

        // Create a String that contains the SQL statement to create the medicines and health table
        String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "baby_id INTEGER NOT NULL, "
                + "date TEXT NOT NULL, "
                + "time TEXT NOT NULL, "
                + "medicine_name TEXT, "
                + "dose REAL, "
                + "temperature REAL, "
                + "note TEXT, "
                + "vaccine_name TEXT"
                + ");";

        // Execute to create
        sqLiteDatabase.execSQL(sqlCreateRecordsTable);
        // onCreate runs only when no database file exists. The four tables here must match, column
        // for column, what the upgrade branches build for a version 6 database, so new and
        // upgraded installs agree.
        sqLiteDatabase.execSQL(sqlCreateBabiesTable);
        sqLiteDatabase.execSQL(sqlCreateNewFoodsTable);
        sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);
    }

    /**
     * Upgrades to a new database.
     * @param sqLiteDatabase The database.
     * @param oldVersion The number of the old version.
     * @param newVersion The number of the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each branch replays every step from oldVersion up to newVersion in one go. The steps are
        // 1→2 adds feeding_duration and both_right_duration, 2→3 adds quantity, 3→4 adds end_date
        // and end_time, 4→5 creates medicines_and_health, and 5→6 adds vaccine_name. SQLite
        // rejects ADD COLUMN for a column that already exists, so a step must never run twice for
        // the same file.
        if (oldVersion == 1 && newVersion == 2){
            // Add columns
            String sqlUpdateFeedDuration = "ALTER TABLE records"
                    + " ADD COLUMN feeding_duration INTEGER;";
            String sqlUpdateBothRDuration = "ALTER TABLE records"
                    + " ADD COLUMN both_right_duration INTEGER;";

            // SQLiteOpenHelper runs onUpgrade inside a transaction. If any execSQL throws, every
            // change is rolled back and the stored version stays at oldVersion.
            sqLiteDatabase.execSQL(sqlUpdateFeedDuration);
            sqLiteDatabase.execSQL(sqlUpdateBothRDuration);
        }

        else if (oldVersion == 1 && newVersion == 3){
            // Add columns
            String sqlUpdateFeedDuration = "ALTER TABLE records"
                    + " ADD COLUMN feeding_duration INTEGER;";
            String sqlUpdateBothRDuration = "ALTER TABLE records"
                    + " ADD COLUMN both_right_duration INTEGER;";
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";

            sqLiteDatabase.execSQL(sqlUpdateFeedDuration);
            sqLiteDatabase.execSQL(sqlUpdateBothRDuration);
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
        }

        else if (oldVersion == 1 && newVersion == 4){
            // Add columns
            String sqlUpdateFeedDuration = "ALTER TABLE records"
                    + " ADD COLUMN feeding_duration INTEGER;";
            String sqlUpdateBothRDuration = "ALTER TABLE records"
                    + " ADD COLUMN both_right_duration INTEGER;";
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            sqLiteDatabase.execSQL(sqlUpdateFeedDuration);
            sqLiteDatabase.execSQL(sqlUpdateBothRDuration);
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);
        }

        else if (oldVersion == 1 && newVersion == 5){
            // Add columns
            String sqlUpdateFeedDuration = "ALTER TABLE records"
                    + " ADD COLUMN feeding_duration INTEGER;";
            String sqlUpdateBothRDuration = "ALTER TABLE records"
                    + " ADD COLUMN both_right_duration INTEGER;";
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateFeedDuration);
            sqLiteDatabase.execSQL(sqlUpdateBothRDuration);
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);
        }

        else if (oldVersion == 1 && newVersion == 6){
            // Add columns
            String sqlUpdateFeedDuration = "ALTER TABLE records"
                    + " ADD COLUMN feeding_duration INTEGER;";
            String sqlUpdateBothRDuration = "ALTER TABLE records"
                    + " ADD COLUMN both_right_duration INTEGER;";
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateFeedDuration);
            sqLiteDatabase.execSQL(sqlUpdateBothRDuration);
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);

            // Add column to medicine and health table
            String sqlAddVaccineNameColumn = "ALTER TABLE medicines_and_health"
                    + " ADD COLUMN vaccine_name TEXT;";

            // The table must be created above before this ALTER can add vaccine_name to it.
            // Reversing the two statements would fail the whole upgrade.
            sqLiteDatabase.execSQL(sqlAddVaccineNameColumn);
        }

        else if (oldVersion == 2 && newVersion == 3){
            // Add column
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
        }

        else if (oldVersion == 2 && newVersion == 4){
            // Add columns
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // These columns are added in the same order as the 2→3 and 3→4 steps. The records
            // table then ends with the same column order a fresh install gets.
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);
        }

       else if (oldVersion == 2 && newVersion == 5){
            // Add columns
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);
        }

        else if (oldVersion == 2 && newVersion == 6){
            // Add columns
            String sqlUpdateDiapersQuantity = "ALTER TABLE records"
                    + " ADD COLUMN quantity INTEGER;";
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateDiapersQuantity);
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);

            // Add column to medicine and health table
            String sqlAddVaccineNameColumn = "ALTER TABLE medicines_and_health"
                    + " ADD COLUMN vaccine_name TEXT;";

            // Starting from version 2, this branch builds the version 5 table and then adds
            // vaccine_name, giving the same columns that onCreate declares.
            sqLiteDatabase.execSQL(sqlAddVaccineNameColumn);
        }

        else if (oldVersion == 3 && newVersion == 4){
            // A version 3 database already has quantity, so only the end date and time columns are
            // added here.
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);
        }

        else if (oldVersion == 3 && newVersion == 5){
            // Add columns
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);
        }

        else if (oldVersion == 3 && newVersion == 6){
            // Add columns
            String sqlUpdateEndDate = "ALTER TABLE records"
                    + " ADD COLUMN end_date TEXT;";
            String sqlUpdateEndTime = "ALTER TABLE records"
                    + " ADD COLUMN end_time TEXT;";

            // Execute the SQL query
            sqLiteDatabase.execSQL(sqlUpdateEndDate);
            sqLiteDatabase.execSQL(sqlUpdateEndTime);

            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);

            // Add column to medicine and health table
            String sqlAddVaccineNameColumn = "ALTER TABLE medicines_and_health"
                    + " ADD COLUMN vaccine_name TEXT;";

            // The CREATE above deliberately omits vaccine_name. The column is added by this
            // separate ALTER, matching the 5→6 step.
            sqLiteDatabase.execSQL(sqlAddVaccineNameColumn);
        }

        else if (oldVersion == 4 && newVersion == 5){
            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);
        }

        else if (oldVersion == 4 && newVersion == 6){
            // Create a String that contains the sql statement to create the medicine and health table
            String sqlCreateMedicinesAndHealthTable = "CREATE TABLE medicines_and_health ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "baby_id INTEGER NOT NULL, "
                    + "date TEXT NOT NULL, "
                    + "time TEXT NOT NULL, "
                    + "medicine_name TEXT, "
                    + "dose REAL, "
                    + "temperature REAL, "
                    + "note TEXT"
                    + ");";

            // Execute to create
            sqLiteDatabase.execSQL(sqlCreateMedicinesAndHealthTable);

            // Add column to medicine and health table
            String sqlAddVaccineNameColumn = "ALTER TABLE medicines_and_health"
                    + " ADD COLUMN vaccine_name TEXT;";

            // A version 4 database has all records columns. Only the medicines_and_health table
            // and its vaccine_name column are missing.
            sqLiteDatabase.execSQL(sqlAddVaccineNameColumn);
        }

        else if (oldVersion == 5 && newVersion == 6){
            // Add column to medicine and health table
            String sqlAddVaccineNameColumn = "ALTER TABLE medicines_and_health"
                    + " ADD COLUMN vaccine_name TEXT;";

            // Only a version 5 database reaches here, and it already has medicines_and_health
            // without vaccine_name.
            sqLiteDatabase.execSQL(sqlAddVaccineNameColumn);
        }
    }
}
