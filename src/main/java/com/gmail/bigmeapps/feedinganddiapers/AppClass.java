/*
 * Loads the time zone rules from the tzdb.dat asset when the application starts, before any screen
 * uses the threetenbp date and time classes.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Application;

import com.jakewharton.threetenabp.AndroidThreeTen;

public class AppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidThreeTen.init(this, "tzdb.dat");
    }
}
