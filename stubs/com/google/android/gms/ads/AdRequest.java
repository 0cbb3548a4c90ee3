/*
 * Stand-in for the ad request (ad services are not part of this build). It keeps what it is
 * given; the stand-in AdView has no server to send it to.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final List<String> mTestDevices = new ArrayList<>();
    private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

    private AdRequest() {
    }

    public static class Builder {
        private final AdRequest mRequest = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            mRequest.mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mRequest.mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return mRequest;
        }
    }
}
