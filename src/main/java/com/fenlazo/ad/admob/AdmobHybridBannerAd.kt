/*
 * Shows one ad at a time in adLayout, switching between cached native ads and a Google Mobile Ads
 * banner. createAd starts both loads, and each successful load calls onHybridAdLoaded, which on
 * the first load takes a view from getAdView and places it through refreshView. getAdView prefers
 * the oldest cached native, requests a replacement native and falls back to the loaded banner.
 * Each view it hands out starts a timer that repeats the same swap after the refresh time. Failed
 * loads retry with exponential backoff, paid events pick the ad unit ids for later requests, and
 * isReleased, set by destroyAd, stops later loads and timer swaps.
 */
package com.fenlazo.ad.admob

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.ad.view.NativeBannerView
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * The context is held weakly, so loads quietly do nothing once it is collected. bannerId and
 * nativeId are only the starting ad unit ids, because paid events replace them through
 * currentBannerId and currentNativeId.
 */
class AdmobHybridBannerAd(
    private val context: WeakReference<Context>,
    private val bannerId: String,
    private val nativeId: String,
    val adLayout: ViewGroup
) {
    val tag = "AdmobHybridBannerAd"
    private var bannerAdView: AdView? = null
    /**
     * Cache of loaded views keyed by ad type, and only "native" is written. getAdView removes from
     * the front, so the oldest native is shown first, and createNative stops requesting at
     * MAX_NATIVE_CACHE_SIZE entries.
     */
    private val adMap: MutableMap<String, MutableList<View>> = mutableMapOf()
    /**
     * Becomes true once onHybridAdLoaded has placed a view, and after that later loads only fill
     * the cache. The timer clears it when it finds nothing to show, so the next load is displayed
     * at once.
     */
    private var isHybridLoaded = false
    var isReleased = false

    companion object {
        /**
         * test
         */
        var test_pause_native = false
    }

    //获取广告
    fun createAd() {
        // Both loads run in parallel, and whichever finishes first is shown by onHybridAdLoaded.
        context.get()?.apply {
            createBanner(this, currentBannerId)
            createNative(this, currentNativeId)
        }
    }

    //设置刷新时间
    private var time = 15
    /**
     * Values of 15 or less are ignored, so the interval never drops below the default: 10 keeps 15
     * s, and 30 sets 30 s.
     */
    fun setRefreshTime(time: Int) {
        if (time > 15) {
            this.time = time
        }
    }

    //启动下次广告计时器
    private fun startNextAdTimer() {
        // The wait runs on IO, and the work then returns to Main because it touches views. Each
        // call launches its own coroutine.
        MainScope().launch(Dispatchers.IO) {
            delay(time * 1000L)
            withContext(Dispatchers.Main) {
                if (isReleased) {
                    return@withContext
                }
                // An available view replaces the layout content. Otherwise isHybridLoaded is
                // cleared so that the next native or banner load is shown immediately, because no
                // timer is running then.
                getAdView()?.apply {
                    Log.d(this@AdmobHybridBannerAd.tag, "timer-(refresh)")
                    refreshView(this)
                } ?: run {
                    Log.d(tag, "timer-(adView == null)")
                    isHybridLoaded = false
                }
            }
        }
    }


    /////banner/////
    private fun createBanner(context: Context, adId: String) {
        Log.d(tag, "createBanner")
        if (isReleased) {
            return
        }
        // Clears both flags for the new AdView. Until it loads, getAdView falls back to nothing
        // rather than to a stale banner, which is destroyed.
        isBannerIdChanged = false
        isBannerAdViewLoaded = false
        bannerAdView?.destroy()
        bannerAdView = AdView(context).apply {
            adUnitId = adId
        }

        bannerAdView?.setAdSize(AdSize.BANNER)
        bannerAdView?.adListener = object : AdListener() {
            override fun onAdClicked() {
                UserSignalExtrasManager.adClick("ban")
                LogUtil.d("SDK-AD", "admob banner onAdClicked")
                ReportUtil.reportAdEvent("adsdk_click", adId, adId, "", "banner", "banner")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(tag, "banner-onAdFailedToLoad ${adError.responseInfo}")
                // A retry happens only before the first successful load. Failures reported later
                // by an AdView that has already loaded are ignored, and the loaded ad stays
                // usable.
                if (!isBannerAdViewLoaded) {
                    bannerRetryAttempt++
                    reloadBannerAd(context, adId)
                }
            }

            override fun onAdImpression() {
                Log.d(tag, "banner-onAdImpression")
                LogUtil.d("SDK-AD", "admob banner onAdImpression")
                UserSignalExtrasManager.adImp("ban")
                ReportUtil.reportAdEvent(
                    "adsdk_displayed",
                    adId,
                    adId,
                    "",
                    "banner",
                    "banner"
                )
            }

            override fun onAdClosed() {
            }

            override fun onAdLoaded() {
                Log.d(tag, "banner-onAdLoaded")
                LogUtil.d("SDK-AD", "admob banner onAdLoaded")
                ReportUtil.reportAdEvent("adsdk_filled", adId, adId, "", "banner", "banner")
                // Makes the banner available as getAdView's fallback and resets the backoff.
                // onHybridAdLoaded shows it only if nothing is displayed yet.
                isBannerAdViewLoaded = true
                bannerRetryAttempt = 0
                onHybridAdLoaded()
            }

            override fun onAdOpened() {
            }
        }
        bannerAdView?.onPaidEventListener = OnPaidEventListener { adValue ->
            Log.d(tag, "banner-onPaid:" + adValue.valueMicros)
            // valueMicros is converted to currency units and then to a per-thousand figure, e.g.
            // 2500 micros gives price 0.0025 and ecpm 2.5.
            val price = adValue.valueMicros.toDouble() / 1000000

            //更新每条广告位收益
            UserSignalExtrasManager.recordBannerPrice(price)

            val ecpm = 1000 * price
            val id = AdmobMediationLayerHelper.setLayerAdUnitId("banner", ecpm)
            LogUtil.d("SDK-AD", "Banner - setOnPaidEventListener ecpm:$ecpm ,revenue:${adValue.valueMicros.toDouble()}  当前匹配的分层id:$id")
            // The new id is not applied here. getAdView rebuilds the banner with it the next time
            // it hands out a native.
            if (currentBannerId != id) {
                currentBannerId = id
                isBannerIdChanged = true
                Log.d(tag, "isBannerIdChanged = true")
            }
            ReportUtil.reportAdEvent(
                "adsdk_revenue",
                adId,
                adId,
                "",
                "banner",
                "banner",
                revenue = price
            )
            ReportUtil.reportAdmobRevenue(adValue)
        }

        val adRequest: AdRequest = AdRequest.Builder().build()

        // Load the banner ad
        bannerAdView?.loadAd(adRequest)
        ReportUtil.reportAdEvent("adsdk_request", adId, adId, "", "banner", "banner")
    }


    ////native banner////
    private fun createNative(context: Context, adId: String) {
        if (isReleased) {
            return
        }
        if (test_pause_native) {
            Log.d(tag, "test_pause_native")
            nativeRetryAttempt++
            reloadNativeAd(context, adId)
            return
        }
        Log.d(tag, "createNative $adId")

        //预加载测试
        val cacheSize = getCacheAdSize("native")
        Log.d(tag, "native-cacheAdSize:$cacheSize")
        // Filling stops at three cached natives. Further requests then come only from getAdView
        // taking one out.
        if (cacheSize >= MAX_NATIVE_CACHE_SIZE) {
            return
        }

        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .build()

        val adLoader: AdLoader = AdLoader.Builder(context, adId)
            .withNativeAdOptions(adOptions)
            .forNativeAd { ad: NativeAd ->
                Log.d(tag, "native-forNativeAd")
                // An ad that arrives after destroyAd is destroyed instead of cached.
                if (isReleased) {
                    ad.destroy()
                    return@forNativeAd
                }
                ad.onPaidEventListener = OnPaidEventListener { adValue ->
                    Log.d(tag, "native-onPaid " + adValue.valueMicros)
                    val price = adValue.valueMicros.toDouble() / 1000000

                    //更新每条广告位收益
                    UserSignalExtrasManager.recordBannerPrice(price)

                    val ecpm = 1000 * price
                    // Unlike the banner id, this takes effect at once: the next createNative call
                    // that reads currentNativeId uses it.
                    currentNativeId = AdmobMediationLayerHelper.setLayerAdUnitId("native", ecpm)
                    LogUtil.d("SDK-AD", "Native - setOnPaidEventListener ecpm:$ecpm ,revenue:${adValue.valueMicros.toDouble()}  当前匹配的分层id:${currentNativeId}")
                    ReportUtil.reportAdEvent(
                        "adsdk_revenue",
                        adId,
                        adId,
                        "",
                        "banner",
                        "banner",
                        revenue = price
                    )
                    ReportUtil.reportAdmobRevenue(adValue)
                }
                addAdView("native", NativeBannerView(context, ad))
                // A false result means this native was only cached, so another is requested to
                // keep filling the cache. On true, getAdView has already consumed this native and
                // requested the next one itself.
                if (!onHybridAdLoaded()) {
                    createNative(context, adId)
                }
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the failure by logging, altering the UI, and so on.
                    Log.d(tag, "native-onAdFailedToLoad ${adError.responseInfo}")
                    // The counter grows with each consecutive failure and lengthens the delay in
                    // reloadNativeAd.
                    nativeRetryAttempt++
                    reloadNativeAd(context, adId)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // Log the click event or other tracking.
                    LogUtil.d("SDK-AD", "admob banner onAdClicked")
                    ReportUtil.reportAdEvent(
                        "adsdk_click",
                        adId,
                        adId,
                        "",
                        "banner",
                        "banner"
                    )
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(tag, "native-onAdLoaded")
                    // A success returns the next failure's delay to its shortest value.
                    nativeRetryAttempt = 0
                    LogUtil.d("SDK-AD", "admob banner onAdLoaded")
                    ReportUtil.reportAdEvent(
                        "adsdk_filled",
                        adId,
                        adId,
                        "",
                        "banner",
                        "banner"
                    )
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.d(tag, "native-onAdImpression")
                    LogUtil.d("SDK-AD", "admob banner onAdImpression")
                    ReportUtil.reportAdEvent(
                        "adsdk_displayed",
                        adId,
                        adId,
                        "",
                        "banner",
                        "banner"
                    )
                }
            }).build()

        val adRequest: AdRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
        ReportUtil.reportAdEvent("adsdk_request", adId, adId, "", "banner", "banner")
    }

    private var nativeRetryAttempt = 0
    private fun reloadNativeAd(context: Context, adId: String) {
        // The delay is 2^min(6, attempt) seconds: attempt 1 gives 2000 ms, 3 gives 8000 ms, and 6
        // or more is capped at 64000 ms. The retry reuses the adId that failed, not
        // currentNativeId.
        val delayMillis =
            TimeUnit.SECONDS.toMillis(2.0.pow(min(6, nativeRetryAttempt)).toLong())
        Log.d(tag, "reloadNativeAd-delayMillis:$delayMillis")
        Handler(Looper.getMainLooper()).postDelayed({
            createNative(context, adId)
        }, delayMillis)
    }

    //加载失败后延时重新加载banner
    private fun reloadBannerAd(context: Context, adId: String) {
        // Same formula as reloadNativeAd, but driven by its own counter, so banner and native
        // backoff are independent.
        val delayMillis =
            TimeUnit.SECONDS.toMillis(2.0.pow(min(6, bannerRetryAttempt)).toLong())
        Log.d(tag, "reloadBanner-delayMillis:$delayMillis")
        Handler(Looper.getMainLooper()).postDelayed({
            createBanner(context, adId)
        }, delayMillis)
    }

    /**
     * Incremented on each banner load failure and reset to 0 in onAdLoaded.
     */
    private var bannerRetryAttempt = 0

    /**
     * 当前匹配的分层ID
     */
    private var currentBannerId: String = bannerId
    /**
     * Ad unit id for the next native request, starting at nativeId and replaced on each native
     * paid event.
     */
    private var currentNativeId: String = nativeId

    /**
     * 原生布局，缓存池最大值
     */
    private val MAX_NATIVE_CACHE_SIZE = 3

    /**
     * banner分层ID变化标志，变化后重新加载banner
     */
    private var isBannerIdChanged = false

    /**
     * banner是否加载成功
     */
    private var isBannerAdViewLoaded = false

    /**
     * Returns true only when this call actually put a view in the layout. It returns false once
     * something has already been shown, and only the timer clears that state.
     */
    internal fun onHybridAdLoaded(): Boolean {
        if (!isHybridLoaded) {
            isHybridLoaded = true
            getAdView()?.apply {
                refreshView(this)
                return true
            }
        }
        return false
    }

    /**
     * An ad type with no list yet counts as 0.
     */
    private fun getCacheAdSize(type: String): Int {
        return adMap[type]?.size ?: 0
    }

    /**
     * The list for a type is created on first use, so getCacheAdSize and getAdView can treat a
     * missing list as empty.
     */
    private fun addAdView(adType: String, adView: View) {
        if (adMap[adType] == null) {
            adMap[adType] = mutableListOf()
        }
        adMap[adType]?.add(adView)
        Log.d(tag, "addAdView-$adType:${adMap[adType]?.size}")
    }

    /**
     * A native taken here is removed from the cache and is never shown again. The banner, by
     * contrast, is the same bannerAdView each time and is only resumed.
     */
    internal fun getAdView(): View? {
        Log.d(tag, "getAdView  ")
        return adMap["native"]?.let { list ->
            if (list.isEmpty()) null else list.removeAt(0)
        }?.also {
            //native广告
            startNextAdTimer()
            Log.d(tag, "getAdView-nativeAd")
            context.get()?.apply {
                createNative(this, currentNativeId)
                // A changed banner id is acted on only on the native path, because the banner can
                // be rebuilt while a native is about to take its place in the layout.
                if (isBannerIdChanged) {
                    Log.d(tag, "isBannerIdChanged 重新加载banner")
                    // The shown ad is released and the layout emptied before the new AdView
                    // replaces bannerAdView, which createBanner destroys.
                    release()
                    adLayout.removeAllViews()
                    createBanner(this, currentBannerId)
                }

            }
        } ?: run {
            //banner广告
            if (isBannerAdViewLoaded) {
                // The banner path also schedules the next swap, so a banner shown alone is still
                // re-checked for a new native after the refresh time.
                startNextAdTimer()
                bannerAdView?.resume()
                return bannerAdView
            }
            // Returns null when no native is cached and the banner has not loaded, and in that
            // case no timer is started.
            return null
        }
    }


    internal fun refreshView(view: View) {
        val isBannerAd = (view is AdView)
        // A banner that is already in the layout is left untouched, so the same AdView is not
        // removed, paused and re-added. For example, when the timer finds no cached native while
        // the banner is showing, nothing changes.
        if (!isBannerAd || !isBannerShowing()) {
            // The outgoing content is handled before removal: a native is destroyed and the banner
            // is paused for later reuse.
            release()
            adLayout.removeAllViews()
            adLayout.addView(view)
            if (isBannerAd) {
                Log.d(tag, "banner-resume")
                view.resume()
            }
        }
    }

    /**
     * True if any child of adLayout is an AdView. Only bannerAdView is ever added, so this means
     * the banner is on screen.
     */
    private fun isBannerShowing(): Boolean {
        for (i in 0 until adLayout.childCount) {
            val view = adLayout.getChildAt(i)
            if (view is AdView) {
                return true
            }
        }
        return false
    }


    // 主要销毁事件由 app 决定
    fun destroyAd() {
        // The flag is set first so that pending retries, timers and late native callbacks all stop
        // at their isReleased checks.
        isReleased = true
        for (i in 0 until adLayout.childCount) {
            val view = adLayout.getChildAt(i)
            if (view is NativeBannerView) {
                view.nativeAd.destroy()
            }
            if (view is AdView) {
                view.destroy()
            }
        }
        // The banner paused outside the layout and the cached natives are destroyed too.
        if (bannerAdView?.parent == null) bannerAdView?.destroy()
        adMap.values.flatten().forEach { (it as? NativeBannerView)?.nativeAd?.destroy() }
        adMap.clear()
    }

    // 切换广告或者可见状态，要释放广告
    private fun release() {
        // Natives are destroyed because each one is shown only once. The banner is only paused,
        // since the same bannerAdView is shown again later.
        for (i in 0 until adLayout.childCount) {
            val view = adLayout.getChildAt(i)
            if (view is NativeBannerView) {
                view.nativeAd.destroy()

            }
            if (view is AdView) {
                Log.d(tag, "banner-pause")
                view.pause()
            }
        }
    }

}
