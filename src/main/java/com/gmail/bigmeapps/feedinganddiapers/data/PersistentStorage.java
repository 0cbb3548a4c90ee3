/*
 * Wraps the app's private SharedPreferences file as a single shared instance for storing and
 * reading string, int and boolean settings. The instance and its one editor are created on the
 * first getInstance call. Each add method writes one key and commits at once. The getters return
 * fixed defaults when a key is absent.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentStorage {

    private static PersistentStorage mInstance;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    public static final String MANAGE_ENTRIES_TIP_SHOWN = "manage_entries_tip_shown";
    public static final String RECORD_BREASTFEEDING_START_TIME = "record_breastfeeding_start_time";
    public static final String BOTTLE_UNITS = "bottle_units";
    public static final String IS_FAHRENHEIT = "is_fahrenheit";
    public static final String ADD_BOTTLE_QUANTITY = "add_bottle_quantity";
    private static final String APP_PREFERENCES = "mySettings";


    /**
     * Synchronized so that two threads calling it at the same moment cannot create two instances.
     */
    public static synchronized PersistentStorage getInstance(Context context) {
        if (mInstance == null) {
            // Stores the application context rather than the caller's, so the singleton does not
            // keep an Activity alive.
            mInstance = new PersistentStorage(context.getApplicationContext());
        }
        return mInstance;
    }

    private PersistentStorage(Context context) {
        settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public boolean addProperty(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously and returns false if the write failed. It also writes any
        // change left pending in the shared editor.
        return editor.commit();
    }

    public boolean addIntProperty(String key, int value) {
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean addBooleanProperty(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public String getStringProperty(String key) {
        return settings.getString(key, null);
    }

    public int getIntProperty(String key) {
        // Returns -1 when the key is missing, so a stored -1 cannot be told apart from an absent
        // key.
        return settings.getInt(key, -1);
    }

    public boolean getBooleanProperty(String key) {
        return settings.getBoolean(key, false);
    }
}
