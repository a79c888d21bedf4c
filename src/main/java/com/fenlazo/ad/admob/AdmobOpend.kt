/*
 * Holds one app open ad from the Google Mobile Ads SDK, loads it for a configured unit id and
 * shows it full screen on an activity. loadAd fetches one ad at a time and stores it in appOpenAd.
 * On failure it schedules itself again on the main looper with growing delays. showOpenAD displays
 * the stored ad, and a dismissal or show failure clears it and starts the next load. The
 * isLoadingAd and isShowingAd flags, together with the appOpenAd reference, keep loads and shows
 * from overlapping, while paid events and show milestones go to ReportUtil and TrackUtils.
 */
package com.fenlazo.ad.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fenlazo.ad.ADManager
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.oplus.track.TrackUtils
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AdmobOpend : LifecycleEventObserver {
    private val LOG_TAG: String = "SDK-AD"

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd: Boolean = false
    var isShowingAd: Boolean = false

    /** Time at which the current app open ad was loaded.  */
    private var loadTime: Long = 0

    /**
     * Unit id in use. The value "-1" means none has been set, and loadAd refuses to load until a
     * non-null id replaces it.
     */
    var AD_UNIT_ID: String = "-1"

    /** Keep track of the number of retries that have occurred in a row to load an ad.  */
    private var retryAttempt: Int = 0

    companion object {
        private var instance: AdmobOpend? = null
        private fun getInstance(): AdmobOpend? {
            if (instance == null) {
                instance = AdmobOpend()
            }
            return instance
        }
        @Synchronized
        fun asInstance(): AdmobOpend {
            return checkNotNull(getInstance())
        }
    }

    /** Check if ad exists and can be shown.  */
    private fun isAdAvailable(): Boolean {
        // An ad counts as available from onAdLoaded until a dismissal or show failure sets
        // appOpenAd back to null.
        return appOpenAd != null
    }

    fun loadAd(context: Context, unitId:String?) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return
        }
        // A null unitId keeps the previous AD_UNIT_ID, so retries and post-show reloads, which
        // pass null, reuse the last id.
        if(unitId!=null){
            AD_UNIT_ID = unitId
        }
        if(AD_UNIT_ID=="-1"){
            LogUtil.d(LOG_TAG,"openAd AD_UNIT_ID==-1")
            return
        }
        val request: AdRequest = AdRequest.Builder().build()
        // Loading happens only for an Activity context, and any other Context returns without
        // loading or setting isLoadingAd. The flag is set before the work is posted to the UI
        // thread, so calls that arrive before the post runs are turned away.
        if(context is Activity) {
            isLoadingAd = true
            context.runOnUiThread {
                AppOpenAd.load(
                    context,
                    AD_UNIT_ID,
                    request,
                    object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            // Called when an app open ad has loaded.
                            ad.setOnPaidEventListener(object : OnPaidEventListener {
                                override fun onPaidEvent(adValue: AdValue) {
                                    LogUtil.d(
                                        LOG_TAG,
                                        "openad  OnPaidEventListener paid??:" + adValue.valueMicros.toInt() + ",code:Micro_" + adValue.currencyCode
                                    )
                                    // Converts micro units to currency units, for example 25000
                                    // micros becomes 0.025.
                                    val amount = adValue.valueMicros.toDouble() / 1000000
                                    ReportUtil.reportAdEvent("adsdk_revenue","",AD_UNIT_ID,"",
                                        "open", "splash", amount)
                                    ReportUtil.reportAdmobRevenue(adValue)
                                    TrackUtils.trackAdExposeRevenue(
                                        "com.dravorio.fun.free.colorballsort",
                                        ADManager.asInstance.GAID,
                                        adValue.valueMicros.toInt(),
                                        "Micro_" + adValue.currencyCode,
                                        "App Open",
                                        "open",
                                        "Admob"
                                    )
                                }
                            })
                            // A success resets the backoff, so the next failure starts again at a
                            // 2 second delay.
                            retryAttempt = 0
                            LogUtil.d(LOG_TAG, "Ad was loaded.")
                            appOpenAd = ad
                            isLoadingAd = false
                            loadTime = Date().time
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Called when an app open ad has failed to load.
                            LogUtil.d(LOG_TAG, "Ad failed to load: " + loadAdError.message)
                            isLoadingAd = false
                            // The delay is 2^min(6, retryAttempt) seconds. Attempt 1 waits 2000
                            // ms, attempt 3 waits 8000 ms, and attempt 6 onward stays at 64000 ms.
                            retryAttempt+=1
                            val delayMillis = TimeUnit.SECONDS.toMillis(
                                2.0.pow(min(6, retryAttempt)).toLong()
                            )
                            LogUtil.d(
                                LOG_TAG,
                                "Retrying to load open ad in " + delayMillis + "ms (attempt " + retryAttempt + ")"
                            )
                            // The retry is posted to the main looper and reuses the original
                            // context. It passes null, so AD_UNIT_ID is kept.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                loadAd(context,null)
                            }, delayMillis)
                        }
                    })
            }
        }
    }

    fun showOpenAD(activity: Activity) {
        // Delegates with a listener that does nothing, so callers get no signal when the ad
        // finishes.
        showAdIfAvailable(
            activity,
            object : OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                }
            })
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    private fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            LogUtil.d(LOG_TAG, "The app open ad is already showing.")
            return
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            LogUtil.d(LOG_TAG, "The app open ad is not ready yet.")
            // The listener fires at once, so the caller is not left waiting, and a load is started
            // for the next show.
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity,null)
            return
        }
        ReportUtil.reportAdEvent("adsdk_show","",AD_UNIT_ID,"",
            "admob_open", "splash", 0.0)
        // The callback is attached before show is called, so dismissal, failure and display events
        // all reach this object.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                LogUtil.d(LOG_TAG, "Ad dismissed fullscreen content.")
                // The ad is cleared before loadAd is called because loadAd returns early while an
                // ad is still available.
                appOpenAd = null
                isShowingAd = false

                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity,null)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                LogUtil.d(LOG_TAG, adError.message)
                // Same reset as on dismissal, so a failed show still lets the next load proceed.
                appOpenAd = null
                isShowingAd = false

                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity,null)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                LogUtil.d(LOG_TAG, "Ad showed fullscreen content.")
                ReportUtil.reportAdEvent("adsdk_displayed","",AD_UNIT_ID,"",
                    "admob_open", "splash")
            }
        }
        // Set before the posted show runs, so a second call in between is rejected by the
        // isShowingAd check.
        isShowingAd = true
        activity.runOnUiThread {
            appOpenAd?.show(activity)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        TODO("Not yet implemented")
    }
}
