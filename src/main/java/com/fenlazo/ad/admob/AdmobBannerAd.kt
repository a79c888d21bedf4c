/*
 * Builds an AdMob AdView in a caller's container, sizes it, ties it to an optional Lifecycle, and
 * reports its load, impression, click and paid events. createAndLoadBannerAd does everything in
 * one call: it adds the view, registers the lifecycle observer and both listeners, then starts the
 * load and reports the request. Revenue from each paid event goes to UserSignalExtrasManager,
 * AdmobMediationLayerHelper, ReportUtil and TrackUtils. The caller's listener hears only of a
 * filled load, through loadAd(ext).
 */
package com.fenlazo.ad.admob

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.applovin.sdk.AppLovinSdkUtils
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.oplus.track.TrackUtils
import java.lang.ref.WeakReference

/**
 * A banner (or, with AdSize.MEDIUM_RECTANGLE and format "mrec", an MREC) placed in a caller's
 * container (e.g. a fragment's), which pauses, resumes and is destroyed with the given Lifecycle,
 * if one is given.
 */
class AdmobBannerAd {

    private val TAG = "SDK-AD"

    fun createAndLoadBannerAd(
        context: WeakReference<Context>,
        lifecycle: Lifecycle?,
        fake: Int,
        container: ViewGroup,
        adUnitId: String,
        listener: IAdListener?,
        ext: HashMap<String, Any>,
        adSize: AdSize = AdSize.BANNER,
        format: String = "banner"
    ) {
        // The context is held weakly; if it has been collected, nothing is created or reported.
        val ctx = context.get() ?: return
        // A destroyed owner would never send ON_DESTROY, so the view would never be released.
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) {
            LogUtil.d(TAG, "banner not created, lifecycle destroyed")
            return
        }
        // The reported placement is ext["placement"] when that is a String, otherwise the format,
        // so a plain banner call reports "banner".
        val placement = ext["placement"] as? String ?: format
        LogUtil.d(TAG, "createAndLoadBannerAd placement:$placement , adUnitId:$adUnitId , fake:$fake")

        val adView = AdView(ctx)
        adView.adUnitId = adUnitId
        adView.setAdSize(adSize)
        // A banner is 90dp high on tablets and 50dp otherwise, as for the collapsible banner;
        // other sizes keep their own height. In pixels.
        val isTablet: Boolean = AppLovinSdkUtils.isTablet(ctx)
        val density = ctx.resources?.displayMetrics?.density
        // Example: a BANNER on a phone with density 2.75 gives 50 × 2.75 = 137.5, truncated to 137
        // px. Without a density, the dp value is used as pixels.
        val heightDp = if (adSize != AdSize.BANNER) adSize.height else if (isTablet) 90 else 50
        val heightPx: Int = density?.let { (heightDp * it).toInt() } ?: heightDp
        adView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        // The view gets its fixed height and is added before the load, so it takes its space in
        // the container even before an ad fills.
        container.addView(adView)

        // Without a lifecycle, no code here pauses, resumes, removes or destroys the view.
        lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> adView.pause()
                    Lifecycle.Event.ON_RESUME -> adView.resume()
                    Lifecycle.Event.ON_DESTROY -> {
                        LogUtil.d(TAG, "banner destroy $adUnitId")
                        // The observer removes itself before the view is destroyed, so no later
                        // event reaches a destroyed view.
                        lifecycle.removeObserver(this)
                        container.removeView(adView)
                        adView.destroy()
                    }
                    else -> {}
                }
            }
        })

        adView.setOnPaidEventListener { adValue ->
            LogUtil.d(TAG, "OnPaidEventListener")
            // Micros to currency units: 1,500,000 micros gives 1.5.
            val revenue = adValue.valueMicros / 1000000.toDouble()
            UserSignalExtrasManager.recordBannerPrice(revenue)
            // This helper gets the revenue scaled by 1000 (1.5 becomes 1500.0), while ReportUtil
            // below gets the unscaled value.
            AdmobMediationLayerHelper.setLayerAdUnitId(
                format,
                revenue * 1000
            )
            ReportUtil.reportAdEvent(
                "adsdk_revenue",
                adUnitId,
                adUnitId,
                "",
                placement,
                format,
                revenue
            )
            ReportUtil.reportAdmobRevenue(adValue)
            // Takes the raw micros as an Int, with the currency code prefixed by "Micro_", e.g.
            // "Micro_USD".
            TrackUtils.trackAdExposeRevenue(
                "com.dravorio.fun.free.colorballsort",
                ADManager.asInstance.GAID,
                adValue.valueMicros.toInt(),
                "Micro_${adValue.currencyCode}",
                "Banner",
                placement,
                "Admob"
            )
        }
        adView.adListener = object : AdListener() {
            // A failed load is only logged; neither the listener nor ReportUtil is told.
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                LogUtil.d(TAG, "onAdFailedToLoad ${error.message}")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                ReportUtil.reportAdEvent(
                    "adsdk_filled",
                    adUnitId,
                    adUnitId,
                    "",
                    placement,
                    format
                )
                LogUtil.d(TAG, "onAdLoaded")
                // Hands the caller's ext map back to the listener once an ad has filled.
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
                    placement,
                    format
                )
            }

            override fun onAdClicked() {
                super.onAdClicked()
                UserSignalExtrasManager.adClick("ban")
                LogUtil.d(TAG, "onAdClicked")
                ReportUtil.reportAdEvent(
                    "adsdk_click",
                    adUnitId,
                    adUnitId,
                    "",
                    placement,
                    format
                )
            }
        }
        LogUtil.d(TAG, "request")
        // loadAd returns at once; the outcome arrives later through adListener.
        adView.loadAd(AdRequest.Builder().build())
        // Sent right after loadAd is called, before the outcome is known.
        ReportUtil.reportAdEvent(
            "adsdk_request",
            adUnitId,
            adUnitId,
            "",
            placement,
            format
        )
    }
}
