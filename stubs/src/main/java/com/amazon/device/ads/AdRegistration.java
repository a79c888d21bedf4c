// Stand-in for Amazon Publisher Services' AdRegistration (the real library is not available here):
// registering the app with Amazon's ad service. Nothing is registered anywhere; each call is logged
// under the tag "AmazonAds".
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class AdRegistration {
    private static final String TAG = "AmazonAds";
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        Log.i(TAG, "getInstance appKey=" + appKey);
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.i(TAG, "setMRAIDSupportedVersions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.i(TAG, "setMRAIDPolicy " + policy);
    }
}
