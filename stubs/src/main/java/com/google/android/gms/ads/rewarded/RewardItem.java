// Stand-in for Google Mobile Ads' RewardItem (the real SDK is not available here): the reward the
// stand-in RewardedAd.show() hands out; callers never read it, so it only prints itself.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return "RewardItem{amount=" + amount + ", type=" + type + "}";
    }
}
