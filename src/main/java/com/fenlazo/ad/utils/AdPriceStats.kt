/*
 * Keeps the last ten ad prices for each of the banner, interstitial and rewarded formats in
 * SharedPreferences as comma-separated text, and averages them. The three lists are read once at
 * construction. Each record call appends a price, drops the oldest beyond ten and rewrites that
 * format's string. Averages read only the in-memory lists.
 */
package com.fenlazo.ad.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.LinkedList

class AdPriceStats(context: Context) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("AdPriceStatsPreferences", Context.MODE_PRIVATE)

    private val PREF_NAME = "AdPriceStatsPreferences"
    private val BANNER_PRICES_KEY = "banner_prices"
    private val INTERSTITIAL_PRICES_KEY = "interstitial_prices"
    private val REWARDED_PRICES_KEY = "rewarded_prices"

    /**
     * These initializers run in declaration order, so they must stay below sharedPreferences and
     * the key constants they read.
     */
    private val bannerPrices = getSavedPrices(BANNER_PRICES_KEY)
    private val interstitialPrices = getSavedPrices(INTERSTITIAL_PRICES_KEY)
    private val rewardedPrices = getSavedPrices(REWARDED_PRICES_KEY)

    /**
     * A missing key yields an empty list.
     */
    private fun getSavedPrices(key: String): LinkedList<Double> {
        val prices = LinkedList<Double>()
        val savedPricesString = sharedPreferences.getString(key, null)
        savedPricesString?.split(",")?.forEach {
            try {
                prices.add(it.toDouble())
            } catch (e: NumberFormatException) {
                // skip malformed entries
            }
        }
        return prices
    }

    private fun savePrices(key: String, prices: LinkedList<Double>) {
        val editor = sharedPreferences.edit()
        val pricesString = prices.joinToString(",")
        editor.putString(key, pricesString)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
    }

    fun recordBannerPrice(price: Double) {
        bannerPrices.add(price)
        if (bannerPrices.size > 10) {
            bannerPrices.removeFirst()
        }
        savePrices(BANNER_PRICES_KEY, bannerPrices)
    }

    fun recordInterstitialPrice(price: Double) {
        interstitialPrices.add(price)
        if (interstitialPrices.size > 10) {
            interstitialPrices.removeFirst()
        }
        savePrices(INTERSTITIAL_PRICES_KEY, interstitialPrices)
    }

    fun recordRewardedPrice(price: Double) {
        rewardedPrices.add(price)
        if (rewardedPrices.size > 10) {
            rewardedPrices.removeFirst()
        }
        savePrices(REWARDED_PRICES_KEY, rewardedPrices)
    }

    fun getAverageBannerPrice(count: Int): Double {
        return calculateAverage(bannerPrices, count)
    }

    fun getAverageInterstitialPrice(count: Int): Double {
        return calculateAverage(interstitialPrices, count)
    }

    fun getAverageRewardedPrice(count: Int): Double {
        return calculateAverage(rewardedPrices, count)
    }

    /**
     * Returns 0.0 unless count is positive and at least count prices are stored. A count of 5
     * averages the last five prices, and any other count averages all stored prices, which is at
     * most ten. With [1,2,3,4,5,6], count 5 gives 4.0, count 3 gives 3.5 and count 7 gives 0.0.
     */
    private fun calculateAverage(prices: LinkedList<Double>, count: Int): Double {
        if (count <= 0 || prices.size < count) return 0.0
        val considered = if (count == 5) prices.takeLast(5) else prices.takeLast(10)
        return considered.sum() / considered.size
    }
}
