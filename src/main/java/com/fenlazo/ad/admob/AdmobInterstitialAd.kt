/*
 * Loads, caches and shows AdMob interstitial ads keyed by ad unit id, and retries loads with
 * exponential backoff. loadInterstitialAd starts an asynchronous request. On success it stores the
 * ad in a BidderInterstitialAd holder in mInterstitialAdMap and attaches a paid-event listener
 * that reports revenue and passes the eCPM to AdmobMediationLayerHelper. showInterstitialAd checks
 * that an ad is ready, merges the placement into the holder, installs full-screen callbacks and
 * shows the ad on the UI thread. Dismissal, a failed show or a failed load clears the cached ad
 * and schedules a delayed reload, and mInterstitialAttemptMap carries the retry count between
 * these paths.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.bean.BidderInterstitialAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.oplus.track.TrackUtils
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class AdmobInterstitialAd {

    private val TAG = "SDK-AD"

    /**
     * One holder per ad unit id. It is created on the first successful load and kept until
     * releaseAd, while its admobInterstitialAd is nulled whenever the ad is used up or fails.
     */
    private val mInterstitialAdMap = hashMapOf<String, BidderInterstitialAd>()
    /**
     * Retry counter per ad unit id: 0 on a fresh load or a successful load, -1 after a failed
     * show, and incremented before each delayed reload.
     */
    private val mInterstitialAttemptMap = hashMapOf<String, Int>()

    /**
     * Replaces the ad's full-screen callback on every show; reloadCall runs after dismissal or a
     * failed show so the same unit gets a fresh ad.
     */
    private fun setInterstitialListener(interstitialAd: InterstitialAd,reloadCall:()->Unit) {
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                UserSignalExtrasManager.adClick("int")
                // Called when a click is recorded for an ad.
                LogUtil.d(TAG, "Admob Ad was clicked.")
                ReportUtil.reportAdEvent(
                    "adsdk_click",
                    interstitialAd.adUnitId,
                    interstitialAd.adUnitId,
                    "",
                    getCurrPlacement(interstitialAd.adUnitId),
                    "interstitial"
                )
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtil.d(TAG, "Admob Ad dismissed fullscreen content.")
                // A shown interstitial cannot be shown again, so the holder's reference is dropped
                // before the listener is notified through reward with a success flag.
                mInterstitialAdMap[interstitialAd.adUnitId]?.also { bidderInterstitialAd ->
                    bidderInterstitialAd.admobInterstitialAd = null
                    val placement = getCurrPlacement(interstitialAd.adUnitId)
                    bidderInterstitialAd.adListener?.reward(placement, true, HashMap())
                }

                reloadCall()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtil.e(TAG, "Admob Ad failed to show fullscreen content. ${adError.message}")
                mInterstitialAdMap[interstitialAd.adUnitId]?.also { bidderInterstitialAd ->
                    bidderInterstitialAd.admobInterstitialAd = null
                }
                // With -1 stored, the next reload computes attempt 0 and waits 2^0 = 1 s instead
                // of 2 s.
                mInterstitialAttemptMap[interstitialAd.adUnitId] = -1

                reloadCall()
            }

            override fun onAdImpression() {
                UserSignalExtrasManager.adImp("int")
                // Called when an impression is recorded for an ad.
                val placement = getCurrPlacement(interstitialAd.adUnitId)
                LogUtil.d(TAG, "Admob onAdImpression")
                ReportUtil.reportAdEvent(
                    "adsdk_displayed",
                    interstitialAd.adUnitId,
                    interstitialAd.adUnitId,
                    "",
                    placement,
                    "interstitial"
                )
            }

            override fun onAdShowedFullScreenContent() {
                LogUtil.d(TAG, "Admob onAdShowedFullScreenContent")
                // Called when ad is shown.
            }
        }
    }

    /**
     * Returns "" when there is no holder or no placement key; the stored placement is expected to
     * be a String.
     */
    private fun getCurrPlacement(adId: String): String {
        return if (mInterstitialAdMap[adId]?.extraData?.containsKey("placement") == true) {
            mInterstitialAdMap[adId]?.extraData?.get("placement") as String
        } else ""
    }

    private fun reloadInterstitialAd(
        softAct: Context,
        interstitialId: String,
        listener: IAdListener? = null,
        extraData: HashMap<String, Any?>? = null
    ) {
        // When the manager flags this id, the layer id chosen by AdmobMediationLayerHelper is
        // loaded instead, and the counter and the holder for the retry are keyed by that id, not
        // by interstitialId.
        val adUnitId = if (ADManager.asInstance.getAdUnitIdMap()[interstitialId] == true) {
            //存在渠道内分层id
            AdmobMediationLayerHelper.getLayerAdUnitId("interstitial")
        } else {
            interstitialId
        }

        UserSignalExtrasManager.putInmobiExtras()
        LogUtil.d(TAG, "reloadInterstitialAd $adUnitId")
        // A blank or null layer id stops the retry chain: no reload is scheduled.
        if (adUnitId.isNullOrBlank()) return

        // A successful load resets the counter, so a reload after a dismiss waits 2 s and only
        // failures in a row wait longer, up to the 64 s cap.
        val attempt = if (mInterstitialAttemptMap.containsKey(adUnitId)) {
            mInterstitialAttemptMap[adUnitId]?.plus(1)  ?: 1
        } else 1
        mInterstitialAttemptMap[adUnitId] = attempt

        // The exponent is min(attempt, 6). For example, attempt 3 waits 2^3 = 8 s, and attempt 9
        // still waits 2^6 = 64 s.
        val delayMillis = TimeUnit.SECONDS.toMillis(
            2.0.pow(6.coerceAtMost(attempt)).toLong()
        )
        // The retry is posted to the main looper, so it runs on the main thread whatever thread
        // triggered it.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                loadInterstitialAd(softAct, adUnitId, listener, extraData)
            }, delayMillis
        )
    }

    fun loadInterstitialAd(
        softAct: Context,
        interstitialId: String,
        listener: IAdListener? = null,
        extraData: HashMap<String, Any?>? = null
    ) {
        Log.d(
            AdmobMediationLayerHelper.TAG,
            "loadInterstitialAd, $interstitialId"
        )

        // The counter is set only when absent, so a retry arriving through reloadInterstitialAd
        // keeps its incremented count.
        if (!mInterstitialAttemptMap.containsKey(interstitialId)) {
            mInterstitialAttemptMap[interstitialId] = 0
        }
        LogUtil.d(TAG, "Admob request $interstitialId")
        // 创建 Admob 广告请求
        val adRequest = AdRequest.Builder()
            .build()

        // The callbacks arrive later, so the adsdk_request report below is sent before either of
        // them runs.
        InterstitialAd.load(
            softAct,
            interstitialId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Kept in the companion object, so it holds the most recent load error from
                    // any unit.
                    lastErrorCode = adError.code
                    LogUtil.d(TAG, "Admob onAdFailedToLoad $adError")
                    // The holder is kept but its stale ad is dropped, so isInterstitialReady
                    // reports false until a later load succeeds.
                    if (mInterstitialAdMap[interstitialId] != null) {
                        mInterstitialAdMap[interstitialId]?.admobInterstitialAd = null
                    }
                    reloadInterstitialAd(softAct, interstitialId, listener, extraData)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    LogUtil.d(
                        TAG,
                        "Admob Ad was loaded. ${interstitialAd.responseInfo}"
                    )
                    // The listener and extraData passed here apply only when the holder is
                    // created. Later loads for the same id keep the holder's existing listener and
                    // data.
                    if (mInterstitialAdMap[interstitialId] == null) {
                        mInterstitialAdMap[interstitialId] =
                            BidderInterstitialAd().apply {
                                this.adListener = listener
                                extraData?.also {
                                    this.extraData.putAll(it)
                                }
                            }
                    }

                    mInterstitialAdMap[interstitialId]?.admobInterstitialAd = interstitialAd
                    // Resetting to 0 makes the reload after the next dismissal compute attempt 1,
                    // a 2 s wait.
                    mInterstitialAttemptMap[interstitialId] = 0
                    //记录价格
                    mInterstitialAdMap[interstitialId]?.admobInterstitialAd?.onPaidEventListener =
                        OnPaidEventListener {
                            val placement = getCurrPlacement(interstitialAd.adUnitId)
                            LogUtil.d(
                                "SDK-AD",
                                "Int - setOnPaidEventListener  adUnitId:${interstitialAd.adUnitId} , placement:$placement"
                            )
                            // Converts micros to currency units, e.g. 1,500 micros becomes 0.0015.
                            val revenue = it.valueMicros.toDouble() / 1000000
                            UserSignalExtrasManager.recordIntPrice(revenue)

                            // Placements containing "floor" do not move the layer. Otherwise the
                            // eCPM is revenue × 1000, so 0.0015 gives 1.5.
                            if (!placement.contains("floor")) {
                                val ecpm = revenue * 1000
                                val curId = AdmobMediationLayerHelper.setLayerAdUnitId(
                                    "interstitial",
                                    ecpm
                                )
                                LogUtil.d(
                                    "SDK-AD",
                                    "Int - setOnPaidEventListener  placement:$placement ecpm:$ecpm ,revenue:${it.valueMicros.toDouble()}  当前匹配的分层id:$curId"
                                )
                            }

                            ReportUtil.reportAdEvent(
                                "adsdk_revenue",
                                interstitialAd.adUnitId,
                                interstitialAd.adUnitId,
                                "",
                                placement,
                                "interstitial",
                                revenue
                            )
                            ReportUtil.reportAdmobRevenue(it)
                            // Passes the raw micros value converted to Int, with the currency code
                            // given a "Micro_" prefix.
                            TrackUtils.trackAdExposeRevenue(
                                "com.dravorio.fun.free.colorballsort",
                                ADManager.asInstance.GAID,
                                it.valueMicros.toInt(),
                                "Micro_${it.currencyCode}",
                                "Interstitial",
                                placement,
                                "Admob"
                            )
                        }
                    ReportUtil.reportAdEvent(
                        "adsdk_filled",
                        interstitialAd.adUnitId,
                        interstitialAd.adUnitId,
                        "",
                        getCurrPlacement(interstitialAd.adUnitId),
                        "interstitial"
                    )
                }
            })
        // On the very first request no holder exists yet, so the placement reported here is "".
        ReportUtil.reportAdEvent(
            "adsdk_request", interstitialId,
            interstitialId, "", getCurrPlacement(interstitialId), "interstitial"
        )
    }


    fun updatePlacement(oldPlacement: String): String {
        // Removes the prefix wherever it occurs, e.g. "rewarded_2_interstitial_level_end" becomes
        // "level_end".
        return if (oldPlacement.contains("rewarded_2_interstitial_")) {
            oldPlacement.replace("rewarded_2_interstitial_", "")
        } else oldPlacement
    }


    fun isInterstitialReady(
        adUnitId: String,
        placement: String,
        reportEvent: Boolean = false
    ): Boolean {
        // adsdk_show is reported before readiness is checked, so it is logged even when no ad is
        // ready, and it uses the placement as given, before updatePlacement.
        if (reportEvent) {
            ReportUtil.reportAdEvent(
                "adsdk_show", adUnitId, adUnitId,
                "", placement, "interstitial"
            )
        }

        // True only when a holder exists and it still has a loaded ad; a holder left after a
        // failure or a show returns false.
        return mInterstitialAdMap.containsKey(adUnitId) && mInterstitialAdMap[adUnitId]!!.admobInterstitialAd != null
    }

    fun showInterstitialAd(
        softAct: Activity, adUnitId: String, placement: String, reportEvent: Boolean = true,
        newAdListener: IAdListener? = null
    ): Boolean {
        val extraData = hashMapOf<String, Any?>()
        // The stored placement has the prefix stripped, while the readiness check and its
        // adsdk_show report get the raw placement.
        extraData["placement"] = updatePlacement(placement)
        if (isInterstitialReady(adUnitId, placement, reportEvent)) {
            mInterstitialAdMap[adUnitId]?.also { ad ->
                ad.extraData.putAll(extraData)
                newAdListener?.also { listener -> ad.adListener = listener }
                // Callbacks are installed just before showing. The reload closure passes the
                // holder's current listener and extraData, so a replacement listener set above
                // survives reloads.
                ad.admobInterstitialAd!!.also { bidderSdkInterstitialAd ->
                    setInterstitialListener(bidderSdkInterstitialAd){
                        reloadInterstitialAd(softAct, adUnitId,ad.adListener,ad.extraData)
                    }
                }
                // The ad is read again inside the runnable; if it was cleared in the meantime,
                // nothing is shown, yet the method has already returned true.
                softAct.runOnUiThread {
                    ad.admobInterstitialAd?.show(softAct)
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Both map entries are removed, so the next load creates a new holder and starts the counter
     * at 0.
     */
    fun releaseAd(adUnitId: String) {
        mInterstitialAdMap[adUnitId]?.admobInterstitialAd = null
        mInterstitialAdMap[adUnitId]?.extraData?.clear()
        mInterstitialAdMap[adUnitId]?.adListener = null
        mInterstitialAttemptMap.remove(adUnitId)
        mInterstitialAdMap.remove(adUnitId)
    }

    companion object{
        private var instance: AdmobInterstitialAd? = null
        var lastErrorCode = -666666

        private fun getInstance(): AdmobInterstitialAd? {
            if (instance == null) {
                instance = AdmobInterstitialAd()
            }
            return instance
        }

        /**
         * Synchronized so that concurrent first calls create a single instance; the unsynchronized
         * getInstance is private.
         */
        @Synchronized
        fun asInstance():AdmobInterstitialAd {
            return getInstance()!!
        }
    }
}
