/*
 * Loads an AdMob banner requested as bottom-collapsible, places it along the bottom of a given
 * container or the activity's content root, and reports its lifecycle. load() tears down the
 * previous view, builds a new AdView with bottom-pinned layout params and attaches it. It then
 * wires a paid-event listener that turns micros into revenue for several reporting helpers, and an
 * ad listener that sets the ready flag and notifies the caller on success. isReady() reads that
 * flag.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdkUtils
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.util.log.LogUtil
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.oplus.track.TrackUtils
import java.util.UUID

/**
 * Keeps one AdView per instance; each load() first removes and destroys the view of the previous
 * call, so destroy() reaches the only one left.
 */
class CollapsibleBannerManager {

    private val TAG = "SDK-AD"
    private var adView: AdView? = null
    private var isCollapsibleBannerLoaded = false

    fun load(
        context: Activity,
        adUnitId: String,
        container: ViewGroup? = null,
        listener: IAdListener? = null,
        ext: HashMap<String, Any> = hashMapOf()
    ) {
        adView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // Besides destroying the old view, this clears the loaded flag, so isReady() stays false
        // until the new banner loads.
        destroy()
        adView = AdView(context)
        adView!!.adUnitId = adUnitId
        adView!!.setAdSize(AdSize.BANNER)
        // If the window or its decor view is null, the method ends here with no request, report or
        // listener call, though the old banner is already gone.
        context.window?.decorView?.let {
            val bannerLayout = container ?: it.findViewById<ViewGroup>(android.R.id.content)!!
            // Create the bundle required for collapsible banners.
            val adExtras = Bundle()
            adExtras.putString("collapsible", "bottom")
            // A fresh random id on every load, so each request carries its own collapsible request
            // id.
            adExtras.putString("collapsible_request_id", UUID.randomUUID().toString())
            val isTablet: Boolean = AppLovinSdkUtils.isTablet(context)
            // Height is 90dp on tablets and 50dp otherwise, scaled by density and truncated: 50 ×
            // 2.75 = 137.5 becomes 137 px. If the display metrics chain yields null, the raw 50 is
            // used as pixels.
            val heightPx: Int = if (isTablet) {
                adView?.context?.resources?.displayMetrics?.let { (90 * it.density).toInt() }
            } else {
                adView?.context?.resources?.displayMetrics?.let { (50 * it.density).toInt() }
            } ?: 50
            adView?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx,
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }

            if (adView != null && adView!!.parent != null) {
                (adView!!.parent as ViewGroup).removeView(adView)
            }
            // Added to the given container, else to the activity's content root, where the bottom
            // gravity pins it.
            adView?.let { view -> bannerLayout.addView(view) }
            // The extras bundle is registered as network extras for AdMobAdapter only.
            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter::class.java, adExtras
            ).build()
            adView?.setOnPaidEventListener { adValue ->
                LogUtil.d(TAG, "OnPaidEventListener")
                // Converts micros to currency units, so 25000 micros gives 0.025, and then 25.0
                // (revenue × 1000) is passed to the mediation layer helper.
                val revenue = adValue.valueMicros / 1000000.toDouble()
                UserSignalExtrasManager.recordBannerPrice(revenue)
                AdmobMediationLayerHelper.setLayerAdUnitId(
                    "banner",
                    revenue * 1000
                )
                ReportUtil.reportAdEvent(
                    "adsdk_revenue",
                    adUnitId,
                    adUnitId,
                    "",
                    "banner",
                    "banner",
                    revenue
                )
                ReportUtil.reportAdmobRevenue(adValue)
                // This tracker gets the raw micro amount as an Int, with the currency code
                // prefixed by Micro_.
                TrackUtils.trackAdExposeRevenue(
                    "com.dravorio.fun.free.colorballsort",
                    ADManager.asInstance.GAID,
                    adValue.valueMicros.toInt(),
                    "Micro_${adValue.currencyCode}",
                    "Banner",
                    "banner",
                    "Admob"
                )
            }
            adView?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    LogUtil.d(TAG, "onAdFailedToLoad ${error.message}")
                    // A failure only logs and clears the flag; the caller's listener is not
                    // notified.
                    isCollapsibleBannerLoaded = false
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    ReportUtil.reportAdEvent(
                        "adsdk_filled",
                        adUnitId,
                        adUnitId,
                        "",
                        "banner",
                        "banner"
                    )
                    LogUtil.d(TAG, "onAdLoaded")
                    // Reset by a failed load and by destroy, so isReady() reports only a live
                    // loaded banner.
                    isCollapsibleBannerLoaded = true
                    // The ext map given to load() is passed back unchanged.
                    listener?.loadAd(ext)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    UserSignalExtrasManager.adImp("ban")
                    LogUtil.d(TAG, "onAdImpression")
                    ReportUtil.reportAdEvent(
                        "adsdk_displayed",
                        adUnitId,
                        adUnitId,
                        "",
                        "banner",
                        "banner",
                    )
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    LogUtil.d(TAG, "onAdClicked")
                    ReportUtil.reportAdEvent(
                        "adsdk_click",
                        adUnitId,
                        adUnitId,
                        "",
                        "banner",
                        "banner"
                    )
                }
            }
            LogUtil.d(TAG, "request")
            adView?.loadAd(adRequest)
            // Reported right after loadAd is issued, whatever the outcome of the load.
            ReportUtil.reportAdEvent(
                "adsdk_request",
                adUnitId,
                adUnitId,
                "",
                "banner",
                "banner"
            )
        }
    }

    /**
     * True only between onAdLoaded and the next failure, destroy() or load().
     */
    fun isReady(): Boolean {
        return isCollapsibleBannerLoaded
    }

    /**
     * Destroys the view but keeps the reference, so a later load() can still detach it from its
     * parent.
     */
    fun destroy() {
        adView?.destroy()
        isCollapsibleBannerLoaded = false
    }

    fun show(activity: Activity) {

    }
}
