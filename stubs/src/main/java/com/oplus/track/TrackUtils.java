// Stand-in for the OPPO/OnePlus (Oplus) tracking SDK's TrackUtils (the real library is not available
// here): ad revenue and game level events are not sent anywhere; each call is logged with its
// arguments under the tag "OplusTrack".
package com.oplus.track;

import android.util.Log;

public final class TrackUtils {
    private static final String TAG = "OplusTrack";

    private TrackUtils() {
    }

    public static void trackAdExposeRevenue(String packageName, String gaid, int value, String currency,
                                            String adFormat, String placement, String adNetwork) {
        Log.i(TAG, "trackAdExposeRevenue packageName=" + packageName + " gaid=" + gaid + " value=" + value
                + " currency=" + currency + " adFormat=" + adFormat + " placement=" + placement
                + " adNetwork=" + adNetwork);
    }

    public static void trackGameLevelStart(String gameId, String gaid, String levelId) {
        Log.i(TAG, "trackGameLevelStart gameId=" + gameId + " gaid=" + gaid + " levelId=" + levelId);
    }

    public static void trackGameLevelFailed(String gameId, String gaid, String levelId) {
        Log.i(TAG, "trackGameLevelFailed gameId=" + gameId + " gaid=" + gaid + " levelId=" + levelId);
    }

    public static void trackGameLevelSuccessful(String gameId, String gaid, String levelId) {
        Log.i(TAG, "trackGameLevelSuccessful gameId=" + gameId + " gaid=" + gaid + " levelId=" + levelId);
    }
}
