/*
 * Holds a MAX, AdMob or plain View banner on top of BidderAd. release() clears the inherited
 * listener and extra data but leaves the views untouched.
 */
package com.fenlazo.ad.bean

import android.view.View
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView

class BidderBannerAd(
    var maxBannerAd: MaxAdView? = null,
    var admobBannerView: AdView? = null,
    var hybridBannerView: View? = null,
    ) : BidderAd() {

    fun release() {
        adListener = null
        extraData.clear()
    }
}
