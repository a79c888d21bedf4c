// Stand-in for Google Mobile Ads' AppOpenAd (the real SDK is not available here): load() fills on
// the main looper for any non-blank ad unit id (fails with code 1 for a blank one); show() reports
// showed, impression, dismissed to the FullScreenContentCallback. Paid events are never fired; the
// listener is only stored and readable through getOnPaidEventListener().
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

public class AppOpenAd {
    private static final String TAG = "AdMobStub";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private AppOpenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            AppOpenAdLoadCallback callback) {
        Log.i(TAG, "AppOpenAd.load(" + context + ", " + adUnitId + ", " + adRequest + ")");
        // Any non-blank ad unit id fills here, and the context and request go unused; the SDK can
        // also fail with no fill or network errors.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError(1, "Stand-in: blank ad unit id",
                        "com.google.android.gms.ads", null);
                Log.i(TAG, "AppOpenAd onAdFailedToLoad(" + error + ")");
                callback.onAdFailedToLoad(error);
                return;
            }
            AppOpenAd ad = new AppOpenAd(adUnitId, new ResponseInfo(
                    UUID.randomUUID().toString(), "com.google.ads.mediation.admob.AdMobAdapter"));
            Log.i(TAG, "AppOpenAd onAdLoaded(" + ad + ")");
            callback.onAdLoaded(ad);
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        Log.i(TAG, "AppOpenAd.setFullScreenContentCallback(" + callback + ") adUnitId=" + adUnitId);
        this.fullScreenContentCallback = callback;
    }

    /** Test hook: the listener the project set; the stand-in never calls it. */
    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.i(TAG, "AppOpenAd.setOnPaidEventListener(" + listener + ") adUnitId=" + adUnitId);
        this.onPaidEventListener = listener;
    }

    /**
     * Each call replays the callbacks here with no UI shown; the SDK shows one ad object only once
     * and reports a second show through onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity) {
        Log.i(TAG, "AppOpenAd.show(" + activity + ") adUnitId=" + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            // Without a callback nothing happens in this stub; the SDK still shows the ad.
            if (cb == null) {
                Log.i(TAG, "AppOpenAd shown without a FullScreenContentCallback");
                return;
            }
            Log.i(TAG, "AppOpenAd onAdShowedFullScreenContent adUnitId=" + adUnitId);
            cb.onAdShowedFullScreenContent();
            Log.i(TAG, "AppOpenAd onAdImpression adUnitId=" + adUnitId);
            cb.onAdImpression();
            Log.i(TAG, "AppOpenAd onAdDismissedFullScreenContent adUnitId=" + adUnitId);
            cb.onAdDismissedFullScreenContent();
        });
    }

    @Override
    public String toString() {
        return "AppOpenAd{adUnitId=" + adUnitId + ", responseInfo=" + responseInfo + "}";
    }

    /** Result of {@link AppOpenAd#load}, delivered on the main looper. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
