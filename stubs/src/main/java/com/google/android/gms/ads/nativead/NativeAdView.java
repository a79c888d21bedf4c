// Stand-in for Google Mobile Ads' NativeAdView (the real SDK is not available here): a FrameLayout
// (inflatable from XML) that only remembers the asset views and the NativeAd it is given, and logs.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private static final String TAG = "AdMobStub";

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        Log.i(TAG, "NativeAdView.setHeadlineView(" + view + ")");
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        Log.i(TAG, "NativeAdView.setBodyView(" + view + ")");
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        Log.i(TAG, "NativeAdView.setCallToActionView(" + view + ")");
        callToActionView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        Log.i(TAG, "NativeAdView.setIconView(" + view + ")");
        iconView = view;
    }

    /**
     * Unlike the Google Mobile Ads SDK, which registers the ad with this view for impression and
     * click tracking, this stub only logs.
     */
    public void setNativeAd(NativeAd nativeAd) {
        Log.i(TAG, "NativeAdView.setNativeAd(" + nativeAd + ")");
    }
}
