// Stand-in for Google Play services' AdvertisingIdClient (the real SDK is not available here):
// returns a random UUID kept for the life of the process, as a device stand-in, with limit-ad-
// tracking off. Answers on the calling thread, like the real blocking call.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class AdvertisingIdClient {
    private static final String TAG = "AdMobStub";
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) {
        Log.i(TAG, "AdvertisingIdClient.getAdvertisingIdInfo(" + context + ") -> " + PROCESS_ID);
        return new Info(PROCESS_ID, false);
    }

    /** The advertising id and the limit-ad-tracking flag. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
