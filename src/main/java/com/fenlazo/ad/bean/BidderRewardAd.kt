package com.fenlazo.ad.bean

import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * userEarnedReward is set while the ad shows and read when it closes.
 */
class BidderRewardAd(
    var admobRewardAd: RewardedAd? = null,
    var userEarnedReward: Boolean = false,
) : BidderAd() {
    override val extraData: HashMap<String, Any> = HashMap()
}
