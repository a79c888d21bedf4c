// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (the real SDK is not available here):
// called by the stand-in RewardedAd.show() between impression and dismissal.
package com.google.android.gms.ads.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
