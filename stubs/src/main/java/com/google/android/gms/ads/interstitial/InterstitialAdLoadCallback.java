// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (the real SDK is not available here):
// result of the stand-in InterstitialAd.load(), delivered on the main looper.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
