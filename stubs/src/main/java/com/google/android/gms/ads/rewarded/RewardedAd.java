// Stand-in for Google Mobile Ads' RewardedAd (the real SDK is not available here): load() fills on
// the main looper for any non-blank ad unit id (fails with code 1 for a blank one); show() reports
// showed, impression, the earned reward, then dismissed. Paid events are never fired; the listener
// is only stored and readable through getOnPaidEventListener().
package com.google.android.gms.ads.rewarded;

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

public class RewardedAd {
    private static final String TAG = "AdMobStub";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback callback) {
        Log.i(TAG, "RewardedAd.load(" + context + ", " + adUnitId + ", " + adRequest + ")");
        // Unlike the Google Mobile Ads SDK, which requests an ad over the network and can fail
        // with no fill, this stub fills any non-blank ad unit id.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError(1, "Stand-in: blank ad unit id",
                        "com.google.android.gms.ads", null);
                Log.i(TAG, "RewardedAd onAdFailedToLoad(" + error + ")");
                callback.onAdFailedToLoad(error);
                return;
            }
            RewardedAd ad = new RewardedAd(adUnitId, new ResponseInfo(
                    UUID.randomUUID().toString(), "com.google.ads.mediation.admob.AdMobAdapter"));
            Log.i(TAG, "RewardedAd onAdLoaded adUnitId=" + adUnitId);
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
        Log.i(TAG, "RewardedAd.setFullScreenContentCallback(" + callback + ") adUnitId=" + adUnitId);
        this.fullScreenContentCallback = callback;
    }

    /** Test hook: the listener the project set; the stand-in never calls it. */
    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.i(TAG, "RewardedAd.setOnPaidEventListener(" + listener + ") adUnitId=" + adUnitId);
        this.onPaidEventListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.i(TAG, "RewardedAd.show(" + activity + ", " + rewardListener + ") adUnitId=" + adUnitId);
        // Unlike the real SDK, which shows a full-screen ad and reports dismissal only once the
        // user closes it, this stub fires all callbacks in one main-looper post and always grants
        // the reward.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            Log.i(TAG, "RewardedAd onAdShowedFullScreenContent adUnitId=" + adUnitId);
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
            }
            Log.i(TAG, "RewardedAd onAdImpression adUnitId=" + adUnitId);
            if (cb != null) {
                cb.onAdImpression();
            }
            RewardItem reward = new RewardItem(1, "reward");
            Log.i(TAG, "RewardedAd onUserEarnedReward(" + reward + ") adUnitId=" + adUnitId);
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(reward);
            }
            Log.i(TAG, "RewardedAd onAdDismissedFullScreenContent adUnitId=" + adUnitId);
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
