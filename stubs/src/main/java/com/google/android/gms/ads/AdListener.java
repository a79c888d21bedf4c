// Stand-in for Google Mobile Ads' AdListener (the real SDK is not available here): banner and
// native load/lifecycle callbacks, all empty by default so callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
