// Stand-in for BidMachine's SDK entry point (the real library is not available here): its settings
// are only logged, under the tag "BidMachine".
package io.bidmachine;

import android.util.Log;

public final class BidMachine {
    private static final String TAG = "BidMachine";

    private BidMachine() {
    }

    public static void setTestMode(boolean testMode) {
        Log.i(TAG, "setTestMode " + testMode);
    }

    public static void setLoggingEnabled(boolean enabled) {
        Log.i(TAG, "setLoggingEnabled " + enabled);
    }
}
