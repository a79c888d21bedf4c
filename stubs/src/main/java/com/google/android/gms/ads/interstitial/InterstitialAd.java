// Stand-in for Google Mobile Ads' InterstitialAd (the real SDK is not available here): load()
// fills on the main looper for any non-blank ad unit id (fails with code 1 for a blank one);
// show() reports showed, impression, dismissed to the FullScreenContentCallback. Paid events are
// never fired; the listener is only stored and readable through getOnPaidEventListener().
package com.google.android.gms.ads.interstitial;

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

public class InterstitialAd {
    private static final String TAG = "AdMobStub";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        Log.i(TAG, "InterstitialAd.load(" + context + ", " + adUnitId + ", " + adRequest + ")");
        // Any non-blank ad unit id fills here, and the context and request go unused; the SDK can
        // also fail with no fill or network errors.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError(1, "Stand-in: blank ad unit id",
                        "com.google.android.gms.ads", null);
                Log.i(TAG, "InterstitialAd onAdFailedToLoad(" + error + ")");
                callback.onAdFailedToLoad(error);
                return;
            }
            InterstitialAd ad = new InterstitialAd(adUnitId, new ResponseInfo(
                    UUID.randomUUID().toString(), "com.google.ads.mediation.admob.AdMobAdapter"));
            Log.i(TAG, "InterstitialAd onAdLoaded adUnitId=" + adUnitId);
            callback.onAdLoaded(ad);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        Log.i(TAG, "InterstitialAd.setFullScreenContentCallback(" + callback + ") adUnitId=" + adUnitId);
        this.fullScreenContentCallback = callback;
    }

    /** Test hook: the listener the project set; the stand-in never calls it. */
    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.i(TAG, "InterstitialAd.setOnPaidEventListener(" + listener + ") adUnitId=" + adUnitId);
        this.onPaidEventListener = listener;
    }

    /**
     * Each call replays the callbacks here with no UI shown; the SDK shows one ad object only once
     * and reports a second show through onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity) {
        Log.i(TAG, "InterstitialAd.show(" + activity + ") adUnitId=" + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            // Without a callback nothing happens in this stub; the SDK still shows the ad.
            if (cb == null) {
                Log.i(TAG, "InterstitialAd shown without a FullScreenContentCallback");
                return;
            }
            Log.i(TAG, "InterstitialAd onAdShowedFullScreenContent adUnitId=" + adUnitId);
            cb.onAdShowedFullScreenContent();
            Log.i(TAG, "InterstitialAd onAdImpression adUnitId=" + adUnitId);
            cb.onAdImpression();
            Log.i(TAG, "InterstitialAd onAdDismissedFullScreenContent adUnitId=" + adUnitId);
            cb.onAdDismissedFullScreenContent();
        });
    }
}
