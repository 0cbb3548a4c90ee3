/*
 * Stand-in for the banner ad size (ad services are not part of this build); see AdView.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
