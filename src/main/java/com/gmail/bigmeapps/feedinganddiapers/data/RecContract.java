package com.gmail.bigmeapps.feedinganddiapers.data;

import android.provider.BaseColumns;

/**
 * API Contract for the Feeding and Diapers app.
 */
public final class RecContract {

    private RecContract() {
    }

    /**
     * Inner class that defines constant values for the records database table.
     * Each entry in the table represents a single record.
     */
    public static final class RecEntry implements BaseColumns {
        /**
         * Name of database table for records
         */
        public final static String TABLE_NAME = "records";
        /**
         * Unique ID number for the record (only for use in the database table).
         */
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_BABY_ID = "baby_id"; //identifies baby
        public final static String COLUMN_REC_TITLE = "title"; //type of record

        public final static String COLUMN_DURATION = "feeding_duration"; //duration of feeding
        public final static String COLUMN_DURATION_BOTH_RIGHT = "both_right_duration"; //left and right breast

        public final static String COLUMN_REC_DATE = "date"; //date of record
        public final static String COLUMN_REC_TIME = "time"; //time of record

        public final static String COLUMN_REC_END_DATE = "end_date"; //date of end of breastfeeding
        public final static String COLUMN_REC_END_TIME = "end_time"; //time of end of breastfeeding

        public final static String COLUMN_QUANTITY = "quantity"; //quantity for bottle or solids
        public final static String COLUMN_REC_SPARE = "spare"; //spare column
        /**
         * Type breastfeeding.
         */
        public static final int LEFT_BREAST = 0;
        public static final int RIGHT_BREAST = 1;

        /**
         * Type feeding.
         */
        public static final int BOTTLE = 2;
        public static final int SOLIDS = 3;

        /**
         * Type diaper change.
         */
        public static final int DIAPER_WET = 4;
        public static final int DIAPER_DIRTY = 5;

        public static final int BOTH_BREASTS = 6;
        /**
         * Type sleep.
         */
        public static final int SLEEP = 7;
    }

    /**
     * Inner class that defines constant values for the babies database table.
     * Each entry in the table represents a single baby.
     */
    public static final class BabyEntry implements BaseColumns {
        /**
         * Name of database table for babies
         */
        public final static String TABLE_NAME = "babies";
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_BABY_NAME = "baby_id";
        public final static String COLUMN_DATE_OF_BIRTH = "date_of_birth";
        public final static String COLUMN_THEME_ID = "theme_id";
        public final static String COLUMN_BABY_SPARE = "spare_column";
    }

    /**
     * Inner class that defines constant values for the new_foods database table.
     * Each entry in the table represents a single food.
     */
    public static final class NewFoodEntry implements BaseColumns {
        /**
         * Name of database table for new foods
         */
        public final static String TABLE_NAME = "new_foods";
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_BABY_ID = "baby_id"; //identifies baby
        public final static String COLUMN_PRODUCT_NAME = "product_name";
        public final static String COLUMN_INTRODUCTION_DATE = "date_of_introduction";
        public final static String COLUMN_INTRODUCTION_TIME = "time_of_introduction";
        public final static String COLUMN_ALLERGY = "allergy_state";
        public final static String COLUMN_ALLERGY_DATE = "date_of_allergy";
        public final static String COLUMN_ALLERGY_TIME = "time_of_allergy";
        public final static String COLUMN_FOODS_SPARE = "spare_foods"; //spare column

        public static final int FALSE = 0;
        public static final int TRUE = 1;
        public static final int MOMMY = 1000;
    }

    /**
     * Inner class that defines constant values for the medicines_and_health database table.
     * Each entry in the table represents a single health record.
     */
    public static final class HealthEntry implements BaseColumns {
        /**
         * Name of database table for medicines and health records
         */
        public final static String TABLE_NAME = "medicines_and_health";
        public final static String _ID = BaseColumns._ID;
        public final static String COLUMN_BABY_ID = "baby_id"; //identifies  baby
        public final static String COLUMN_REC_DATE = "date"; //date of record
        public final static String COLUMN_REC_TIME = "time"; //time of record
        public final static String COLUMN_DOSE = "dose"; //dose
        public final static String COLUMN_MEDICINE_NAME = "medicine_name"; //medicine name
        public final static String COLUMN_TEMPERATURE = "temperature"; //temperature
        public final static String COLUMN_NOTE = "note"; //note
        public final static String COLUMN_VACCINE_NAME = "vaccine_name"; //vaccine name
    }

    public static final class Themes {
        public static final int INDIGO_PINK = 0;
        public static final int PURPLE_TEAL = 1;
        public static final int DEEP_ORANGE_GREEN = 2;
        public static final int PURPLE_PINK = 3;
        public static final int PINK_GREEN = 4;
        public static final int PURPLE_CYAN = 5;
        public static final int RED_TEAL = 6;
        public static final int BLUE_YELLOW = 7;
        public static final int AMBER_PURPLE = 8;
        public static final int TEAL_RED = 9;
        public static final int ORANGE_BLUE = 10;
        public static final int VIOLET_GREEN = 11;
    }
}
