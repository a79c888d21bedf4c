/*
 * Loads one AdMob native ad through a process-wide singleton, reports request, fill, click and
 * paid-revenue events, and shows the ad as an overlay on the activity's content view. In
 * loadNativeAd, each newly delivered ad first makes hiddenNative remove the current overlay and
 * destroy the old ad, then the new ad is kept in nativeAd. onAdLoaded shows the ad if
 * displayNative has already been called and schedules the next load in 15 s. A failed load retries
 * after 10 s. adView, nativeAd, isShow and adUnitID are shared by all these paths, and UI changes
 * are posted with runOnUiThread.
 */
package com.fenlazo.ad.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenlazo.R
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.oplus.track.TrackUtils

class AdmobNativeAd {

    /**
     * Assigned on every load that passes the early checks; reading it before the first such load
     * throws.
     */
    lateinit var adLoader: AdLoader
    var adView: NativeAdView? = null
    var nativeAd: NativeAd? = null
    /**
     * Set only by displayNative. Once it is true, every later successful load is displayed
     * automatically, because nothing here sets it back to false.
     */
    var isShow = false
    private val TAG = "SDK-AD"
    val nativeAdOptions = NativeAdOptions.Builder()
        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).build()
    /**
     * "-1" means no unit is known yet. A non-null argument to loadNativeAd replaces it, and the
     * timed reloads pass null, so they reuse the last id.
     */
    var adUnitID: String = "-1"

    /** Holds the one pending timed reload; a new load replaces it. */
    private val reloadHandler = Handler(Looper.getMainLooper())

    companion object {
        private var instance: AdmobNativeAd? = null
        private fun getInstance(): AdmobNativeAd {
            if (instance == null) {
                instance = AdmobNativeAd()
            }
            return instance!!
        }

        @Synchronized
        fun asInstance(): AdmobNativeAd = getInstance()
    }

    @SuppressLint("ResourceType")
    fun loadNativeAd(activity: Context, adUnitId: String?) {
        LogUtil.d(TAG, "Native start load")
        // One reload chain at a time, and none for a destroyed activity.
        reloadHandler.removeCallbacksAndMessages(null)
        // Only an Activity can be checked here; other Context types go on loading.
        if ((activity as? Activity)?.isDestroyed == true) return
        adUnitId?.let {
            adUnitID = it

        }
        // Without a unit id there is no request, and no reload gets scheduled, so the refresh
        // chain stops here.
        if (adUnitID == "-1") {
            LogUtil.d(TAG, "NativeAd AD_UNIT_ID==-1")
            return
        }
        adLoader = AdLoader.Builder(activity, adUnitID)
            .withNativeAdOptions(nativeAdOptions)
            .forNativeAd { nativeAd ->
                hiddenNative(activity)
                // The new ad replaces the old one only after hiddenNative has destroyed the old ad
                // and removed its view.
                this.nativeAd = nativeAd
                nativeAd.setOnPaidEventListener { adValue: AdValue ->
                    LogUtil.d(
                        TAG,
                        "native  OnPaidEventListener paid??:" + adValue.valueMicros.toInt() + ",code:Micro_" + adValue.currencyCode
                    )
                    // Converts micros to currency units, e.g. 2500 micros become 0.0025.
                    val revenue = adValue.valueMicros.toDouble() / 1000000
                    ReportUtil.reportAdEvent(
                        "adsdk_revenue",
                        "",
                        adUnitID,
                        "",
                        "native",
                        "native",
                        revenue
                    )
                    ReportUtil.reportAdmobRevenue(adValue)
                    // This tracker gets the raw micros as an Int and the currency code prefixed
                    // with "Micro_", unlike the converted revenue above.
                    TrackUtils.trackAdExposeRevenue(
                        "com.dravorio.fun.free.colorballsort",
                        ADManager.asInstance.GAID,
                        adValue.valueMicros.toInt(),
                        "Micro_" + adValue.currencyCode,
                        "Native",
                        "native",
                        "Admob"
                    )
                }
            }
            .withAdListener(@SuppressLint("MissingPermission")
            object : AdListener() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The retry passes null, so it reuses adUnitID. It also goes through
                    // removeCallbacksAndMessages, so at most one reload is pending.
                    reloadHandler.postDelayed({ loadNativeAd(activity, null) }, 10000)
                    LogUtil.d(TAG, "Native onAdFailedToLoad:$adError")
                }

                override fun onAdLoaded() {
                    LogUtil.d(TAG, "Native onAdLoaded")
                    // Renders the freshly stored ad only if a display was requested earlier;
                    // otherwise the ad waits in nativeAd until displayNative is called.
                    if (isShow) displayNative(activity)
                    // A successful load schedules another load after 15 s, so the ad keeps
                    // refreshing while this keeps succeeding and the activity lives.
                    reloadHandler.postDelayed({ loadNativeAd(activity, null) }, 15000)
                    ReportUtil.reportAdEvent(
                        "adsdk_filled",
                        adUnitID,
                        adUnitID,
                        "",
                        "native",
                        "native"
                    )
                }

                override fun onAdClicked() {
                    LogUtil.d(TAG, "Native onAdClicked")
                    ReportUtil.reportAdEvent(
                        "adsdk_click",
                        adUnitID,
                        adUnitID,
                        "",
                        "native",
                        "native"
                    )
                }
            })
            .build()
        // The request event is reported as soon as loadAd is called, before any fill or failure.
        adLoader.loadAd(AdRequest.Builder().build())
        ReportUtil.reportAdEvent(
            "adsdk_request",
            adUnitID,
            adUnitID,
            "",
            "native",
            "native"
        )
    }

    /**
     * The text and icon are read from the nativeAd field, while setNativeAd binds the ad argument;
     * displayNative passes the field itself, so both refer to the same ad.
     */
    fun displayNativeAd(activity: Activity, ad: NativeAd) {
        ReportUtil.reportAdEvent("adsdk_show", adUnitID, adUnitID, "", "native", "native")
        // If there is no window, the show event has already been reported but nothing is added.
        val rootView = activity.window?.decorView ?: return
        // The !! throws if the content view cannot be found.
        val contentLayout = rootView.findViewById<ViewGroup>(android.R.id.content)!!
        val nativeAdView =
            LayoutInflater.from(activity).inflate(R.layout.ad_native_banner_view, null)
        nativeAdView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The layout's root must be a NativeAdView, or this cast throws. A view shown before is
        // removed first, so only one overlay is on screen.
        adView?.let { contentLayout.removeView(it) }
        adView = nativeAdView as NativeAdView
        val headline = adView?.findViewById<TextView>(R.id.tv_title)
        val body = adView?.findViewById<TextView>(R.id.tv_desc)
        val callToAction = adView?.findViewById<TextView>(R.id.tv_action)
        val icon = adView?.findViewById<ImageView>(R.id.iv_logo)
        adView?.headlineView = headline
        adView?.bodyView = body
        adView?.callToActionView = callToAction
        adView?.iconView = icon
        headline?.text = nativeAd?.headline
        // INVISIBLE keeps the empty field's space, so the banner layout does not shift.
        if (nativeAd?.body == null) {
            body?.visibility = View.INVISIBLE
        } else {
            body?.visibility = View.VISIBLE
            body?.text = nativeAd?.body
        }
        if (nativeAd?.callToAction == null) {
            callToAction?.visibility = View.INVISIBLE
        } else {
            callToAction?.visibility = View.VISIBLE
            callToAction?.text = nativeAd?.callToAction
        }
        // There is no else branch, so without an icon the ImageView keeps its visibility from the
        // layout.
        if (nativeAd?.icon != null) {
            icon?.setImageDrawable(nativeAd?.icon?.drawable)
            icon?.visibility = View.VISIBLE
        }
        adView?.setNativeAd(ad)
        // Adds the view over the activity content. It is kept in adView, which hiddenNative
        // removes.
        contentLayout.addView(nativeAdView)
    }

    /**
     * For a non-Activity context this only sets isShow, so the next successful load will display
     * the ad.
     */
    fun displayNative(activity: Context) {
        isShow = true
        if (activity is Activity) {
            activity.runOnUiThread {
                nativeAd?.let {
                    displayNativeAd(activity, it)
                } ?: run {
                    // Reached when no ad has loaded yet or hiddenNative has destroyed it; the next
                    // onAdLoaded shows the ad because isShow is now true.
                    LogUtil.d("SDK-AD", " nativeAd 未创建 ")
                }
            }
        }
    }

    fun hiddenNative(activity: Context) {
        if (activity is Activity) activity.runOnUiThread {
            // Copied into a local so the removal below uses the same view that was checked. The
            // adView field keeps its reference after removal.
            val currentAdView = adView
            if (currentAdView != null) {
                // nativeAd is destroyed only when an overlay exists; with no adView, the current
                // ad is left as it is.
                nativeAd?.destroy()
                // A destroyed ad is not shown again; displayNative waits for the next load.
                nativeAd = null
                activity.window?.decorView?.run {
                    findViewById<ViewGroup>(android.R.id.content)
                }?.removeView(currentAdView)
            } else {
                LogUtil.d("SDK-AD", "hiddenNative adView 未初始化 ")
            }
        }
    }

}
