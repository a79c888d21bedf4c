// Stand-in for Google Mobile Ads' MobileAds (the real SDK is not available here): initialize()
// logs its arguments and reports completion on the main looper with one ready adapter entry.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public final class MobileAds {
    private static final String TAG = "AdMobStub";

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "MobileAds.initialize(" + context + ", " + listener + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, AdapterStatus> statuses = new HashMap<>();
            statuses.put("com.google.android.gms.ads.MobileAds",
                    new AdapterStatus("Stand-in SDK, nothing to initialize", 0));
            Log.i(TAG, "MobileAds initialization complete: " + statuses.keySet());
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus(statuses));
            }
        });
    }
}
