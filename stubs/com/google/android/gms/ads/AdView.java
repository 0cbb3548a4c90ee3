/*
 * Stand-in for the banner ad view. Ad services are not part of this build: it is a plain empty
 * view, and as there is no ad server every load fails with a network error, reported to the
 * listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server to ask: the load fails as without a network.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void pause() {
        // Nothing is shown, so there is nothing to pause.
    }

    public void resume() {
        // Nothing is shown, so there is nothing to resume.
    }

    public void destroy() {
        // Drops a failure report still waiting to be delivered.
        mHandler.removeCallbacksAndMessages(null);
    }
}
