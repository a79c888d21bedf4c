/*
 * Collects ad and purchase signals for a user and pushes them to the InMobi SDK as publisher
 * signals. Impression and click counts for each ad type (banner, interstitial, rewarded) are
 * persisted through SpUtil and mirrored into public fields. Session counts are kept only in
 * memory. The last ten prices per type are stored as comma-separated strings. initExtras loads the
 * persisted totals by adding zero; after that, adImp, adClick and the record*Price methods keep
 * the state current. putInmobiExtras then snapshots the counts, rates, price averages and cohorts
 * into one map for InMobi.
 */
package com.fenlazo.ad.utils

import android.util.Log
import com.fenlazo.SpUtil
import com.inmobi.sdk.InMobiSdk
import java.util.HashMap
import java.util.LinkedList

object UserSignalExtrasManager {

    private val TAG = "UserSignalExtrasManager"

    private val userCohort1 = "minnow" // < 6
    private val userCohort2 = "dolphin" // >= 6 && <= 10
    private val userCohort3 = "shark" // >= 11 && <= 25
    private val userCohort4 = "whale" // > 25

    /**
     * Session counts live only in memory and start at zero in each process; the total counts
     * mirror the values stored by adImp.
     */
    var sessionBanImp = 0
    var sessionIntImp = 0
    var sessionRewImp = 0
    var totalBanImp = 0
    var totalIntImp = 0
    var totalRewImp = 0
    /**
     * Clicks divided by impressions as a fraction, so 3 clicks over 60 impressions gives 0.05.
     * These are set only by adClick and clamped there to 0..100.
     */
    var banClickRate = 0.0
    var intClickRate = 0.0
    var rewClickRate = 0.0

    const val BAN = "ban"
    const val INT = "int"
    const val REW = "rew"

    // 存储价格的键
    private val KEY_BAN_PRICES = "banner_prices"
    private val KEY_INTE_PRICES = "interstitial_prices"
    private val KEY_REWA_PRICES = "rewarded_prices"
    /**
     * Prefixes joined with ban, int or rew to form the per-type storage keys, e.g. key_ad_imp_ban.
     */
    private val KEY_AD_IMP = "key_ad_imp_"
    private val KEY_AD_CLICK = "key_ad_click_"

    /**
     * These initializers read storage when the object is first used, so SpUtil must be ready by
     * then. The key fields above must stay declared before them, or they would still be null here.
     */
    private var bannerPrices = getSavedPrices(KEY_BAN_PRICES)
    private var interstitialPrices = getSavedPrices(KEY_INTE_PRICES)
    private var rewardedPrices = getSavedPrices(KEY_REWA_PRICES)
    var isPayingUser = false
    var purchasingCohort = "minnow" // < 6

    /**
     * Adding zero reads each stored count into the totals without changing storage. Impressions
     * come first because the click rates divide by the freshly loaded totals.
     */
    fun initExtras() {
        adImp(BAN, 0)
        adImp(INT, 0)
        adImp(REW, 0)
        adClick(BAN, 0)
        adClick(INT, 0)
        adClick(REW, 0)
    }

    /**
     * An unknown type still has its count stored under its own key but updates no field.
     */
    fun adImp(type: String, count: Int = 1) {
        Log.d(TAG, "adImp")
        val key = KEY_AD_IMP + type
        var savedImps = SpUtil.intance.getInt(key, 0)
        when (type) {
            BAN -> {
                sessionBanImp += count
                totalBanImp = savedImps + count
            }

            INT -> {
                sessionIntImp += count
                totalIntImp = savedImps + count
            }

            REW -> {
                sessionRewImp += count
                totalRewImp = savedImps + count
            }
        }
        savedImps += count
        SpUtil.intance.putInt(key, savedImps)
    }

    fun adClick(type: String, count: Int = 1) {
        Log.d(TAG, "adClick")
        val key = KEY_AD_CLICK + type
        // The rate uses the click count stored by this call
        val savedClicks = SpUtil.intance.getInt(key, 0) + count
        SpUtil.intance.putInt(key, savedClicks)

        // The rate divides by the impression total from the latest adImp for this type, so before
        // any adImp it stays 0.0.
        when (type) {
            BAN -> {
                banClickRate = if (totalBanImp == 0) 0.0 else savedClicks.toDouble() / totalBanImp
                if (banClickRate < 0) banClickRate = 0.0
                if (banClickRate > 100) banClickRate = 100.0
            }

            INT -> {
                intClickRate = if (totalIntImp == 0) 0.0 else savedClicks.toDouble() / totalIntImp
                if (intClickRate < 0) intClickRate = 0.0
                if (intClickRate > 100) intClickRate = 100.0
            }

            REW -> {
                rewClickRate = if (totalRewImp == 0) 0.0 else savedClicks.toDouble() / totalRewImp
                if (rewClickRate < 0) rewClickRate = 0.0
                if (rewClickRate > 100) rewClickRate = 100.0
            }
        }
    }

    fun getUserCohort(): String {
        // Banner impressions are left out. For example, 4 interstitial plus 3 rewarded gives 7,
        // which falls in 6..10 and yields dolphin; anything below 6 falls to minnow.
        val totalImp = totalIntImp + totalRewImp
        return when {
            totalImp in 6..10 -> userCohort2
            totalImp in 11..25 -> userCohort3
            totalImp > 25 -> userCohort4
            else -> userCohort1
        }
    }

    /**
     * An empty stored string gives an empty list; entries that fail to parse are skipped and the
     * rest are kept.
     */
    private fun getSavedPrices(key: String): LinkedList<Double> {
        val list = LinkedList<Double>()
        val saved = SpUtil.intance.getString(key, "")
        if (saved.isNotEmpty()) {
            saved.split(",").forEach {
                try {
                    list.add(it.toDouble())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return list
    }

    private fun savePrices(key: String, prices: LinkedList<Double>) {
        // After writing, the field is replaced by a list re-read from storage, so it holds exactly
        // what parses back.
        SpUtil.intance.putString(key, prices.joinToString(","))
        when (key) {
            KEY_BAN_PRICES -> bannerPrices = getSavedPrices(key)
            KEY_INTE_PRICES -> interstitialPrices = getSavedPrices(key)
            KEY_REWA_PRICES -> rewardedPrices = getSavedPrices(key)
        }
    }

    fun recordBannerPrice(price: Double) {
        Log.d(TAG, "recordBannerPrice")
        bannerPrices.add(price)
        // Keeps only the ten newest prices: the eleventh add makes the size 11 and drops the
        // oldest.
        if (bannerPrices.size > 10) bannerPrices.removeFirst()
        savePrices(KEY_BAN_PRICES, bannerPrices)
    }

    fun recordIntPrice(price: Double) {
        Log.d(TAG, "recordIntPrice")
        interstitialPrices.add(price)
        if (interstitialPrices.size > 10) interstitialPrices.removeFirst()
        savePrices(KEY_INTE_PRICES, interstitialPrices)
    }

    fun recordRewPrice(price: Double) {
        Log.d(TAG, "recordRewPrice")
        rewardedPrices.add(price)
        if (rewardedPrices.size > 10) rewardedPrices.removeFirst()
        savePrices(KEY_REWA_PRICES, rewardedPrices)
    }

    private fun calculateAverages(prices: LinkedList<Double>): Triple<Double, Double, Double> {
        // Each average needs a full window, or else it is 0.0. With 7 prices, last5Avg averages
        // the newest five and last10Avg is 0.0.
        val lastPrice = if (prices.isNotEmpty()) prices.last else 0.0
        val last5Avg = if (prices.size >= 5) prices.takeLast(5).average() else 0.0
        val last10Avg = if (prices.size >= 10) prices.takeLast(10).average() else 0.0
        return Triple(lastPrice, last5Avg, last10Avg)
    }

    fun getAverageBannerPrice(): Triple<Double, Double, Double> {
        return calculateAverages(bannerPrices)
    }

    fun getAverageInterstitialPrice(): Triple<Double, Double, Double> {
        return calculateAverages(interstitialPrices)
    }

    fun getAverageRewardedPrice(): Triple<Double, Double, Double> {
        return calculateAverages(rewardedPrices)
    }

    fun setPurchasingCohort(purchaseCount: Int) {
        // The thresholds differ from getUserCohort here: shark covers up to 50 purchases, not 25.
        purchasingCohort = when {
            purchaseCount in 6..10 -> userCohort2
            purchaseCount in 11..50 -> userCohort3
            purchaseCount > 50 -> userCohort4
            else -> userCohort1
        }
    }

    fun putInmobiExtras() {
        // Values are read at call time, so call this after initExtras to send the stored totals
        // rather than the starting zeros.
        val extras = HashMap<String, Any>()
        extras["i_dep_ban"] = totalBanImp
        extras["i_dep_int"] = totalIntImp
        extras["i_dep_rew"] = totalRewImp

        val banAvgPrice = getAverageBannerPrice()
        val intAvgPrice = getAverageInterstitialPrice()
        val rewAvgPrice = getAverageRewardedPrice()
        extras["abp_ban"] = banAvgPrice.first
        extras["abp_int"] = intAvgPrice.first
        extras["abp_rew"] = rewAvgPrice.first

        extras["abp_5_ban"] = banAvgPrice.second
        extras["abp_5_int"] = intAvgPrice.second
        extras["abp_5_rew"] = rewAvgPrice.second

        extras["abp_10_ban"] = banAvgPrice.third
        extras["abp_10_int"] = intAvgPrice.third
        extras["abp_10_rew"] = rewAvgPrice.third

        extras["s_dep_ban"] = sessionBanImp
        extras["s_dep_int"] = sessionIntImp
        extras["s_dep_rew"] = sessionRewImp

        extras["ctr_ban"] = banClickRate
        extras["ctr_int"] = intClickRate
        extras["ctr_rew"] = rewClickRate

        extras["iaa_type"] = getUserCohort()
        extras["iap_type"] = purchasingCohort
        extras["iap"] = isPayingUser
        Log.d(TAG, extras.toString())
        // The whole map is handed to InMobi as publisher signals in one call.
        InMobiSdk.PublisherSignals.putPublisherSignals(extras)
    }
}
