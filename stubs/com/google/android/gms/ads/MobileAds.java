/*
 * Stand-in for the mobile ads SDK entry point. Ad services are not part of this build, and there
 * is no ad server to set up, so initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // No ad server: nothing to set up.
    }
}
