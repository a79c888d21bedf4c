/*
 * Sends ad events and ad revenue to Firebase Analytics. Every method ends in report, which drops
 * the event without notice while FirebaseManager's initState is false. The two revenue methods log
 * each impression under two event names and add its value to a float kept under TaichiTroasCache
 * in the shared AdSpUtil store, so AdMob and AppLovin revenue build one running total that is
 * emitted and reset at 0.01. The layer test methods all use one event name, with isOpen false for
 * a single format and true for the combined call.
 */
package com.fenlazo.ad.utils

import android.os.Bundle
import android.util.Log
import com.applovin.mediation.MaxAd
import com.fenlazo.firebase.FirebaseManager
import com.google.android.gms.ads.AdValue

object ReportUtil {
    private val TEST_ADMOB_LAYER_EVENT = "test_admob_layer_event"

    /**
     * Puts every field into the bundle, nulls included, and adds failureReason even when it is
     * empty. eventName must not be null, or the non-null assertion below throws
     * NullPointerException.
     */
    fun reportAdEvent(
        eventName: String?,
        placementId: String? = "",
        unitId: String? = "",
        channel: String? = "",
        placementName: String? = "",
        format: String?,
        revenue: Double = 0.0,
        displayFailedReason: String = ""
    ) {
        val bundle = Bundle()
        bundle.putString("placementId", placementId)
        bundle.putString("unitId", unitId)
        bundle.putString("channel", channel)
        bundle.putString("placementName", placementName)
        bundle.putString("format", format)
        bundle.putDouble("revenue", revenue)

        // A reason longer than 100 characters is cut to its first 100 characters.
        var failedReason = displayFailedReason
        if (failedReason.length > 100) {
            failedReason = failedReason.substring(0, 100)
        }
        bundle.putString("failureReason", failedReason)
        report(eventName!!, bundle)
    }

    fun reportAdmobRevenue(adValue: AdValue) {
        val bundle = Bundle()
        // valueMicros counts millionths of the currency unit, so 2,500 micros become 0.0025.
        val revenue = adValue.valueMicros.toDouble() / 1_000_000.toDouble()
        bundle.putDouble("value", revenue)
        bundle.putString("currency", "USD")
        // Maps the AdValue precision codes to readable names, and any other code is sent as
        // "Invalid".
        val precision = when (adValue.precisionType) {
            0 -> "UNKNOWN"
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "Invalid"
        }
        bundle.putString("precisionType", precision)
        // The same bundle goes out under both event names.
        report("ad_impression", bundle)
        report("Ad_Impression_Revenue", bundle)

        // Accumulate revenue until it reaches 0.01, then report the total and reset
        var cacheRevenue: Double = AdSpUtil.instance.getFloat("TaichiTroasCache", 0.0F).toDouble()
        cacheRevenue += revenue
        // Example: a stored 0.006 plus 0.0025 gives 0.0085, which is saved. The next 0.0025 makes
        // 0.011, which is reported as the total, and the cache returns to 0.
        if (cacheRevenue >= 0.01) {
            val totalBundle = Bundle()
            totalBundle.putDouble("value", cacheRevenue)
            totalBundle.putString("currency", "USD")
            report("Total_Ads_Revenue_001", totalBundle)
            AdSpUtil.instance.putFloat("TaichiTroasCache", 0.0F)
        } else {
            AdSpUtil.instance.putFloat("TaichiTroasCache", cacheRevenue.toFloat())
        }
    }

    fun reportApplovinRevenue(impressionData: MaxAd) {
        val bundle = Bundle()
        // The bundle labels this revenue as USD and the platform as appLovin, while the ad source,
        // format and unit come from the MaxAd.
        val revenue = impressionData.revenue
        bundle.putString("ad_platform", "appLovin")
        bundle.putString("ad_source", impressionData.networkName)
        bundle.putString("ad_format", impressionData.format.displayName)
        bundle.putString("ad_unit_name", impressionData.adUnitId)
        bundle.putDouble("value", revenue)
        bundle.putString("currency", "USD")
        report("ad_impression", bundle)
        report("Ad_Impression_Revenue", bundle)

        // Accumulate revenue until it reaches 0.01, then report the total and reset
        var cacheRevenue: Double = AdSpUtil.instance.getFloat("TaichiTroasCache", 0.0F).toDouble()
        cacheRevenue += revenue
        if (cacheRevenue >= 0.01) {
            val totalBundle = Bundle()
            totalBundle.putDouble("value", cacheRevenue)
            totalBundle.putString("currency", "USD")
            report("Total_Ads_Revenue_001", totalBundle)
            AdSpUtil.instance.putFloat("TaichiTroasCache", 0.0F)
        } else {
            AdSpUtil.instance.putFloat("TaichiTroasCache", cacheRevenue.toFloat())
        }
    }

    /**
     * A null bundle is sent as an empty one, and only the test layer event is also written to the
     * debug log.
     */
    fun report(key: String, value: Bundle?) {
        if (FirebaseManager.getInstance().initState) {
            FirebaseManager.getInstance().firebaseAnalytics.logEvent(key, value ?: Bundle())

            if (key == TEST_ADMOB_LAYER_EVENT) {
                Log.d("ReportUtil-AD", "${key}  ${value}")
            }
        }
    }

    /**
     * Sets the adSdkTags user property, and ignores null or empty tags and calls made before
     * Firebase is initialized.
     */
    fun reportUserProperty(tag: String?) {
        if (tag.isNullOrEmpty()) return
        if (FirebaseManager.getInstance().initState) {
            FirebaseManager.getInstance().firebaseAnalytics.setUserProperty(ReportConfig.AD_SDK_ANALYTICS_KEY, tag)
        }
    }

    /**
     * Each single-format test event sends the ad ID, its eCPM and the cached eCPM under a key that
     * starts with "last".
     */
    fun reportAdmobBannerLayerTestEvent(bannerId: String, bannerECPM: Double, cacheECPM: Double) {
        val bundle = Bundle()
        bundle.putBoolean("isOpen", false)
        bundle.putString("bannerId", bannerId)
        bundle.putDouble("bannerECPM", bannerECPM)
        bundle.putDouble("lastBannerECPM", cacheECPM)
        report(TEST_ADMOB_LAYER_EVENT, bundle)
    }

    fun reportAdmobIntLayerTestEvent(intId: String, intECPM: Double, cacheECPM: Double) {
        val bundle = Bundle()
        bundle.putBoolean("isOpen", false)
        bundle.putString("intId", intId)
        bundle.putDouble("intECPM", intECPM)
        bundle.putDouble("lastIntECPM", cacheECPM)
        report(TEST_ADMOB_LAYER_EVENT, bundle)
    }

    fun reportAdmobRewardLayerTestEvent(
        rewardId: String,
        rewardECPM: Double,
        cacheECPM: Double
    ) {
        val bundle = Bundle()
        bundle.putBoolean("isOpen", false)
        bundle.putString("rewardId", rewardId)
        bundle.putDouble("rewardECPM", rewardECPM)
        bundle.putDouble("lastRewardECPM", cacheECPM)
        report(TEST_ADMOB_LAYER_EVENT, bundle)
    }

    /**
     * The combined test event carries no last eCPM values, only the three IDs and their current
     * eCPMs.
     */
    fun reportAdmobLayerTestEvent(
        bannerId: String,
        intId: String,
        rewardId: String,
        bannerECPM: Double,
        intECPM: Double,
        rewardECPM: Double
    ) {
        val bundle = Bundle()
        bundle.putBoolean("isOpen", true)
        bundle.putString("bannerId", bannerId)
        bundle.putString("intId", intId)
        bundle.putString("rewardId", rewardId)
        bundle.putDouble("bannerECPM", bannerECPM)
        bundle.putDouble("intECPM", intECPM)
        bundle.putDouble("rewardECPM", rewardECPM)
        report(TEST_ADMOB_LAYER_EVENT, bundle)
    }

}
