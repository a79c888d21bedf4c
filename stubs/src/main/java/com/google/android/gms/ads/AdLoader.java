// Stand-in for Google Mobile Ads' AdLoader (the real SDK is not available here): loadAd() hands a
// stand-in NativeAd (plain headline/body/call-to-action/icon) to the OnNativeAdLoadedListener and
// then calls AdListener.onAdLoaded, on the main looper; a blank ad unit id fails with code 1.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private static final String TAG = "AdMobStub";

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener,
                     AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdLoadedListener = nativeAdLoadedListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "AdLoader.loadAd(" + adRequest + ") adUnitId=" + adUnitId);
        // Every non-blank ad unit id fills in this stub, without touching the network; the SDK can
        // also fail with no fill or network errors.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                LoadAdError error = new LoadAdError(1, "Stand-in: blank ad unit id",
                        "com.google.android.gms.ads", null);
                Log.i(TAG, "AdLoader onAdFailedToLoad(" + error + ")");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            NativeAd ad = new NativeAd(adUnitId);
            Log.i(TAG, "AdLoader onNativeAdLoaded(" + ad + ")");
            if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(ad);
            }
            Log.i(TAG, "AdLoader onAdLoaded adUnitId=" + adUnitId);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            Log.i(TAG, "AdLoader.Builder(" + context + ", " + adUnitId + ")");
            this.adUnitId = adUnitId;
        }

        /**
         * Only the last listener set is kept and handed the one ad that loadAd() builds.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            Log.i(TAG, "AdLoader.Builder.forNativeAd(" + listener + ")");
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            Log.i(TAG, "AdLoader.Builder.withAdListener(" + listener + ")");
            this.adListener = listener;
            return this;
        }

        /**
         * The options are only logged and then dropped here; the SDK applies them to the native
         * ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            Log.i(TAG, "AdLoader.Builder.withNativeAdOptions(" + options + ")");
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdLoadedListener, adListener);
        }
    }
}
