/*
 * Loads, caches and shows AdMob rewarded ads by ad unit id, through one shared instance reached
 * via asInstance. loadRewardAd requests an ad and, on success, stores it in a BidderRewardAd entry
 * in mRewardAdMap with a paid-event listener that reports revenue. On failure, reloadRewardId
 * schedules another load with exponential backoff counted in mRewardAttemptMap. showRewardAd needs
 * isRewardReady to be true; it records the placement in the entry's extraData, installs the
 * full-screen callbacks and shows the ad. Closing the ad or failing to show it clears the stored
 * ad and triggers a reload, and a reward earned during display reaches the listener only on
 * dismissal.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.IAdListener
import com.fenlazo.ad.bean.BidderRewardAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.oplus.track.TrackUtils
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class AdmobRewardAd {

    private val TAG = "SDK-AD"
    /**
     * Holds one entry per ad unit id, and an entry outlives single ads: admobRewardAd is null
     * whenever no loaded ad is waiting to be shown.
     */
    private val mRewardAdMap: HashMap<String, BidderRewardAd> by lazy { hashMapOf() }
    /**
     * Holds the retry count per ad unit id, which reloadRewardId uses as the backoff exponent; it
     * is set to -1 after a dismissal so the next delay is the shortest.
     */
    private val mRewardAttemptMap: HashMap<String, Int> by lazy { hashMapOf() }

    // admob激励广告设置激励监听回调
    private fun setRewardListener(rewardedAd: RewardedAd, reloadCall: () -> Unit) {
        // Replaces any callback set earlier on this ad; reloadCall runs after a dismissal or a
        // failed show so a fresh ad is requested for the next showing.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                UserSignalExtrasManager.adClick("rew")
                LogUtil.d("SDK-AD", "Admob Ad was clicked.")
                // The ad unit id is passed twice, and the placement comes from the entry's
                // extraData, or is an empty string if none was recorded.
                ReportUtil.reportAdEvent(
                    "adsdk_click",
                    rewardedAd.adUnitId,
                    rewardedAd.adUnitId,
                    null,
                    getCurrPlacement(rewardedAd.adUnitId),
                    "reward"
                )
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtil.d("SDK-AD", "Admob Ad dismissed fullscreen content.")
                val currRewardAd = mRewardAdMap[rewardedAd.adUnitId]
                currRewardAd?.let {
                    val currPlacement = getCurrPlacement(rewardedAd.adUnitId)
                    // Clearing the ad makes isRewardReady false until a reload succeeds, so this
                    // same ad cannot be passed to show again.
                    it.admobRewardAd = null

                    // The flag is set by the show callback during display, but the listener is
                    // told only here, after the ad closes; resetting it keeps a later dismissal
                    // from paying again.
                    if (it.userEarnedReward) {
                        it.adListener?.reward(currPlacement, true, it.extraData)
                    }
                    it.userEarnedReward = false
                }
                // 重置重试次数，使关闭后的重新加载以最短延迟进行
                mRewardAttemptMap[rewardedAd.adUnitId] = -1
                // When the reload uses this same id, reloadRewardId reads -1, stores 0 and waits
                // 2^0 = 1 second.
                reloadCall()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtil.e(
                    "SDK-AD",
                    "Admob Ad failed to show fullscreen content. " + adError.message
                )
                val currRewardAd = mRewardAdMap[rewardedAd.adUnitId]
                currRewardAd?.let {
                    // Only the ad is cleared and the retry count is left as it is, so this reload
                    // continues the existing backoff.
                    it.admobRewardAd = null
                }
                reloadCall()
            }

            override fun onAdImpression() {
                UserSignalExtrasManager.adImp("rew")
                LogUtil.d("SDK-AD", "Admob onAdImpression")
                val currPlacement = getCurrPlacement(rewardedAd.adUnitId)
                ReportUtil.reportAdEvent(
                    "adsdk_displayed",
                    rewardedAd.adUnitId,
                    rewardedAd.adUnitId,
                    null,
                    currPlacement,
                    "reward"
                )
            }

            override fun onAdShowedFullScreenContent() {
                LogUtil.d("SDK-AD", "Admob onAdShowedFullScreenContent.")
            }
        }
    }

    private fun getCurrPlacement(adId: String): String {
        // Returns the placement that showRewardAd recorded for this id, or an empty string when
        // the id has no entry or no placement yet, as on a first request.
        val containsKey = mRewardAdMap[adId]?.extraData?.containsKey(PLACEMENT) ?: false
        return if (containsKey) {
            mRewardAdMap[adId]?.extraData?.get(PLACEMENT) as String
        } else ""
    }

    // admob激励广告重新加载逻辑
    private fun reloadRewardId(
        softAct: Context,
        rewardId: String,
        listener: IAdListener? = null
    ) {
        UserSignalExtrasManager.putInmobiExtras()
        var currRewardId = rewardId
        // Ids flagged true in the manager's map are swapped for the current layered reward id; a
        // blank result ends the retry chain.
        if (ADManager.asInstance.getAdUnitIdMap()[rewardId] == true) {
            currRewardId = AdmobMediationLayerHelper.getLayerAdUnitId("reward")
        }
        LogUtil.d("SDK-AD", "reloadRewardId $currRewardId")
        if (currRewardId.isBlank()) return

        // The count is read and raised before scheduling. For example, a stored 0 gives 2^1 = 2
        // seconds and a stored 3 gives 16 seconds; a stored 5 or more is capped at exponent 6,
        // which is 64 seconds.
        val attempt = mRewardAttemptMap[currRewardId] ?: 0
        mRewardAttemptMap[currRewardId] = attempt + 1
        // 指数退避：2^n 秒，n 最大为 6
        val delay = TimeUnit.SECONDS.toMillis(2.0.pow((attempt + 1).coerceAtMost(6)).toLong())
        // The delayed load is posted to the main looper, so retries run on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            loadRewardAd(softAct, currRewardId, listener)
        }, delay)
    }

    // 加载Admob激励广告
    fun loadRewardAd(
        softAct: Context,
        rewardId: String,
        listener: IAdListener? = null
    ) {
        Log.d(AdmobMediationLayerHelper.TAG, "loadRewardAd, $rewardId")
        // The count is seeded only for a new id, so a load started by reloadRewardId keeps its
        // accumulated count.
        if (!mRewardAttemptMap.containsKey(rewardId)) {
            mRewardAttemptMap[rewardId] = 0
        }
        LogUtil.d("SDK-AD", "Admob request $rewardId")
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            softAct,
            rewardId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    LogUtil.d("SDK-AD", "Admob onAdFailedToLoad $adError")
                    // A stale ad in an existing entry is cleared before retrying; no entry is
                    // created on failure.
                    if (mRewardAdMap[rewardId] != null) {
                        mRewardAdMap[rewardId]?.admobRewardAd = null
                    }
                    reloadRewardId(softAct, rewardId, listener)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    LogUtil.d(
                        "SDK-AD",
                        "Admob Ad was loaded. " + rewardedAd.responseInfo
                    )
                    // The entry and its listener are created only on the first successful load;
                    // later loads reuse the entry and keep that listener unless showRewardAd set
                    // another.
                    if (mRewardAdMap[rewardId] == null) {
                        mRewardAdMap[rewardId] = BidderRewardAd().apply {
                            adListener = listener
                        }
                    }
                    mRewardAdMap[rewardId]?.admobRewardAd = rewardedAd
                    mRewardAdMap[rewardId]?.admobRewardAd?.setOnPaidEventListener {
                        // valueMicros is in millionths of the currency unit. For example, 2500
                        // micros gives revenue 0.0025 and ecpm 2.5, which is passed to
                        // setLayerAdUnitId; here its return value is only logged.
                        val revenue = it.valueMicros.toDouble() / 1000000
                        val currPlacement = getCurrPlacement(rewardedAd.adUnitId)
                        UserSignalExtrasManager.recordRewPrice(revenue)
                        val ecpm = revenue * 1000
                        val curId = AdmobMediationLayerHelper.setLayerAdUnitId(
                            "reward",
                            ecpm
                        )
                        LogUtil.d(
                            "SDK-AD",
                            "Reward - setOnPaidEventListener  placement:$currPlacement ecpm:$ecpm ,revenue:${it.valueMicros.toDouble()}  当前匹配的分层id:$curId"
                        )
                        ReportUtil.reportAdEvent(
                            "adsdk_revenue",
                            rewardedAd.adUnitId,
                            rewardedAd.adUnitId,
                            "",
                            currPlacement,
                            "reward",
                            revenue
                        )
                        ReportUtil.reportAdmobRevenue(it)
                        // The raw micro value is sent as an Int, with the currency code prefixed
                        // by Micro_.
                        TrackUtils.trackAdExposeRevenue(
                            "com.dravorio.fun.free.colorballsort",
                            ADManager.asInstance.GAID,
                            it.valueMicros.toInt(),
                            "Micro_" + it.currencyCode,
                            "Rewarded",
                            currPlacement,
                            "Admob"
                        )
                    }

                    ReportUtil.reportAdEvent(
                        "adsdk_filled",
                        rewardedAd.adUnitId,
                        rewardedAd.adUnitId,
                        "",
                        getCurrPlacement(rewardId),
                        "reward"
                    )
                }
            }
        )
        // Reported as soon as the load call returns, before either load callback runs.
        ReportUtil.reportAdEvent(
            "adsdk_request",
            rewardId,
            rewardId,
            "",
            getCurrPlacement(rewardId),
            "reward"
        )
    }

    // 检测 Admob 激励广告是否就绪
    fun isRewardReady(
        adUnitId: String,
        placement: String,
        reportEvent: Boolean = false
    ): Boolean {
        // The show event is reported whenever requested, whether or not an ad is ready.
        if (reportEvent) {
            ReportUtil.reportAdEvent(
                "adsdk_show",
                adUnitId,
                adUnitId,
                "",
                placement,
                "reward",
                0.0
            )
        }
        // Ready only when an entry exists and still holds a loaded ad.
        return mRewardAdMap.containsKey(adUnitId) && mRewardAdMap[adUnitId]!!.admobRewardAd != null
    }

    // 展示 Admob 激励广告
    fun showRewardAd(
        softAct: Activity,
        adUnitId: String,
        placement: String,
        reportEvent: Boolean = true,
        newAdListener: IAdListener? = null
    ): Boolean {
        val map: HashMap<String, Any> = HashMap()
        map[PLACEMENT] = placement
        // If nothing is loaded, returns false without touching the entry.
        if (isRewardReady(adUnitId, placement, reportEvent)) {
            val currRewardAd = mRewardAdMap[adUnitId]
            currRewardAd?.let { adEntity ->
                adEntity.extraData.putAll(map)
                if (newAdListener != null) {
                    adEntity.adListener = newAdListener
                }

                // Cleared before showing so a reward from an earlier display cannot carry into
                // this one.
                adEntity.userEarnedReward = false
                // The reload captures the listener current at show time, and the callbacks are
                // installed before show so dismissal and failure are both handled.
                setRewardListener(adEntity.admobRewardAd!!) {
                    reloadRewardId(softAct, adUnitId, adEntity.adListener)
                }
                adEntity.extraData.put(PLACEMENT, placement)
                // show is run on the UI thread; a true return means only that the show was
                // scheduled, not that the ad appeared.
                softAct.runOnUiThread {
                    adEntity.admobRewardAd?.show(softAct) {
                        LogUtil.d(TAG, "Admob User earned the reward.")
                        adEntity.userEarnedReward = true
                    }
                }
            }
            return true
        }
        return false
    }

    // 释放已经加载的 Admob 激励广告资源
    fun releaseAd(adUnitId: String) {
        // After release, loadRewardAd starts the count again at 0, and the next successful load
        // creates a new entry.
        val currRewardAd = mRewardAdMap[adUnitId]
        currRewardAd?.let {
            it.admobRewardAd = null
            it.extraData.clear()
            it.adListener = null
        }
        mRewardAttemptMap.remove(adUnitId)
        mRewardAdMap.remove(adUnitId)
    }

    companion object {
        const val PLACEMENT = "placement"
        /**
         * Created by the getter on first access.
         */
        private var instance: AdmobRewardAd? = null
            get() {
                if (field == null) {
                    field = AdmobRewardAd()
                }
                return field
            }

        /**
         * Synchronized, so concurrent first calls get one instance through the getter.
         */
        @Synchronized
        fun asInstance(): AdmobRewardAd {
            return instance!!
        }
    }
}
