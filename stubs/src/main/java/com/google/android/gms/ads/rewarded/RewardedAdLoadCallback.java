// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (the real SDK is not available here):
// result of the stand-in RewardedAd.load(), delivered on the main looper.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
