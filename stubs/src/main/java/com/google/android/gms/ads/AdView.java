// Stand-in for Google Mobile Ads' AdView (the real SDK is not available here): a plain FrameLayout
// that logs what it is given. loadAd() reports onAdLoaded then onAdImpression on the main looper
// (onAdFailedToLoad with code 1 for a blank ad unit id). Paid events are never fired; the listener
// is only stored and readable through getOnPaidEventListener().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;


public class AdView extends FrameLayout {
    private static final String TAG = "AdMobStub";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        Log.i(TAG, "AdView(" + context + ")");
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Can be called again here; the SDK's AdView throws IllegalStateException when the ad unit id
     * is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        Log.i(TAG, "AdView.setAdUnitId(" + adUnitId + ")");
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Can be called again here; the SDK's AdView throws IllegalStateException when the ad size is
     * set a second time.
     */
    public void setAdSize(AdSize adSize) {
        Log.i(TAG, "AdView.setAdSize(" + adSize + ")");
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        Log.i(TAG, "AdView.setAdListener(" + adListener + ")");
        this.adListener = adListener;
    }

    /** Test hook: the listener the project set; the stand-in never calls it. */
    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.i(TAG, "AdView.setOnPaidEventListener(" + listener + ")");
        this.onPaidEventListener = listener;
    }

    /**
     * Proceeds even with no ad size or ad unit id; the SDK throws IllegalStateException at loadAd
     * when either has not been set.
     */
    public void loadAd(AdRequest adRequest) {
        final String unitId = adUnitId;
        Log.i(TAG, "AdView.loadAd(" + adRequest + ") adUnitId=" + unitId + " adSize=" + adSize);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (destroyed) {
                Log.i(TAG, "AdView load result dropped: view destroyed, adUnitId=" + unitId);
                return;
            }
            AdListener listener = adListener;
            if (unitId == null || unitId.isEmpty()) {
                LoadAdError error = new LoadAdError(1, "Stand-in: blank ad unit id",
                        "com.google.android.gms.ads", null);
                Log.i(TAG, "AdView onAdFailedToLoad(" + error + ")");
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
                return;
            }
            Log.i(TAG, "AdView onAdLoaded adUnitId=" + unitId);
            if (listener != null) {
                listener.onAdLoaded();
            }
            main.post(() -> {
                if (destroyed) {
                    return;
                }
                Log.i(TAG, "AdView onAdImpression adUnitId=" + unitId);
                AdListener l = adListener;
                if (l != null) {
                    l.onAdImpression();
                }
            });
        });
    }

    /**
     * Only logs in this stub; the SDK pauses the ad and its refreshing.
     */
    public void pause() {
        Log.i(TAG, "AdView.pause() adUnitId=" + adUnitId);
    }

    public void resume() {
        Log.i(TAG, "AdView.resume() adUnitId=" + adUnitId);
    }

    /**
     * Only sets the flag the posted callbacks check; the SDK also releases the ad's resources.
     */
    public void destroy() {
        Log.i(TAG, "AdView.destroy() adUnitId=" + adUnitId);
        destroyed = true;
    }
}
