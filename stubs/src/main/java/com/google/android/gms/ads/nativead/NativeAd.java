// Stand-in for Google Mobile Ads' NativeAd (the real SDK is not available here): a native ad with
// plain text assets and a solid-colour icon, made by the stand-in AdLoader. Paid events are never
// fired; the listener is only stored and readable through getOnPaidEventListener().
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    private static final String TAG = "AdMobStub";

    private final String adUnitId;
    private final Image icon = new Image(new ColorDrawable(Color.GRAY));
    private OnPaidEventListener onPaidEventListener;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Stand-in native ad";
    }

    public String getBody() {
        return "Stand-in native ad body for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    /** Test hook: the listener the project set; the stand-in never calls it. */
    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.i(TAG, "NativeAd.setOnPaidEventListener(" + listener + ") adUnitId=" + adUnitId);
        this.onPaidEventListener = listener;
    }

    public void destroy() {
        Log.i(TAG, "NativeAd.destroy() adUnitId=" + adUnitId);
    }

    @Override
    public String toString() {
        return "NativeAd{adUnitId=" + adUnitId + "}";
    }

    /** An image asset of the ad. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    /** Receives the NativeAd of an AdLoader load. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
