/*
 * Stand-in for the ad listener (ad services are not part of this build); see AdView.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
