package com.fenlazo.ad.bean

import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * The loaded interstitial stays null until a load fills and again once it has been shown.
 */
class BidderInterstitialAd(
    var admobInterstitialAd: InterstitialAd? = null,
) : BidderAd() {
    override val extraData: HashMap<String, Any?> = HashMap()
}
