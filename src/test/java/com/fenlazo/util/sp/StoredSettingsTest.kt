/*
 * Tests the key-value stores. SpUtil and AdSpUtil keep every value type across a fresh MMKV
 * initialization and keep their keys apart from each other. AdSpUtil can store a string with an
 * end time and drops both keys once that time has passed. AdPriceStats keeps the last ten prices
 * per ad format in storage, and its average is 0 until at least as many prices as requested exist.
 */
package com.fenlazo.util.sp

import com.blankj.utilcode.util.TimeUtils
import com.fenlazo.SpUtil
import com.fenlazo.TestBackend
import com.fenlazo.ad.utils.AdPriceStats
import com.fenlazo.ad.utils.AdSpUtil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

// Instrumented so that TimeUtils.getNowMills() reads Robolectric's clock, which the expiry test moves.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.blankj.utilcode.util"])
class StoredSettingsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun spUtilAndAdSpUtilKeepEachTypeApartAndAcrossNewInstances() {
        val sp = SpUtil.intance
        sp.putString("s", "text")
        // A long beyond Int range, a negative int, and a double with no exact binary form check
        // that each type round-trips exactly.
        sp.putLong("l", 1L shl 40)
        sp.putInt("i", -7)
        sp.putBoolean("b", true)
        sp.putFloat("f", 1.5f)
        sp.putDouble("d", 0.1)
        sp.putBytes("y", byteArrayOf(0, 1, -1))
        // The same key "s" is written in the ad store, and it must not overwrite SpUtil's value.
        AdSpUtil.instance.putString("s", "ad")
        MMKV.initialize(app) // as a restart does: the stores are opened again
        assertEquals("text", sp.getString("s"))
        assertEquals(1L shl 40, sp.getLong("l"))
        assertEquals(-7, sp.getInt("i"))
        assertTrue(sp.getBoolean("b"))
        assertEquals(1.5f, sp.getFloat("f"), 0f)
        assertEquals(0.1, sp.getDouble("d"), 0.0)
        assertArrayEquals(byteArrayOf(0, 1, -1), sp.getBytes("y"))
        // A newly constructed AdSpUtil reads the same data as the shared instance.
        assertEquals("ad", AdSpUtil().getString("s"))
        assertFalse(AdSpUtil.instance.has("l"))
        // removeKeys removes several keys at once and touches only this store, so the ad store
        // keeps its own "s".
        sp.removeKeys("s", "l")
        assertFalse("s" in sp || "l" in sp)
        assertEquals("ad", AdSpUtil.instance.getString("s"))
    }

    @Test
    fun timeLimitedStringIsKeptUntilItsEndTimeAndThenDropped() {
        val sp = AdSpUtil.instance
        // The end time is stored under the key with "_endTs" appended, and it equals now plus
        // 1,000 ms.
        sp.putString("offer", "x2", 1_000)
        assertEquals(TimeUtils.getNowMills() + 1_000, sp.getLong("offer_endTs"))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1_000))
        // At exactly the end time the value is still returned; one millisecond later it reads as
        // "" and both keys are removed.
        assertEquals("x2", sp.getStringByValidTime("offer"))
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertEquals("", sp.getStringByValidTime("offer"))
        assertFalse(sp.has("offer") || sp.has("offer_endTs"))
        sp.putString("plain", "v") // no end time: counts as expired
        assertEquals("", sp.getStringByValidTime("plain"))
        assertFalse(sp.has("plain"))
    }

    @Test
    fun adPriceStatsKeepsTheLastTenPricesPerFormatAcrossInstances() {
        // Twelve banner prices 1..12 are recorded, of which only the last ten, 3..12, are kept;
        // five interstitial prices 0.5..2.5 are recorded, and no rewarded ones.
        AdPriceStats(app).apply {
            (1..12).forEach { recordBannerPrice(it.toDouble()) }
            (1..5).forEach { recordInterstitialPrice(it * 0.5) }
        }
        // A new instance reads the prices the first instance recorded.
        val stats = AdPriceStats(app)
        assertEquals(10.0, stats.getAverageBannerPrice(5), 1e-9) // 8..12
        assertEquals(7.5, stats.getAverageBannerPrice(10), 1e-9) // 3..12
        // The last five interstitial prices are 0.5, 1.0, 1.5, 2.0 and 2.5, which average 1.5.
        assertEquals(1.5, stats.getAverageInterstitialPrice(5), 1e-9)
        assertEquals(0.0, stats.getAverageRewardedPrice(5), 0.0)
    }

    @Test
    fun averageIsZeroUntilThereAreAsManyPricesAsCounted() {
        val stats = AdPriceStats(app)
        repeat(4) { stats.recordRewardedPrice(2.0) }
        // Four prices are fewer than the five asked for, so the result is 0 rather than the
        // average of what exists.
        assertEquals(0.0, stats.getAverageRewardedPrice(5), 0.0)
        stats.recordRewardedPrice(7.0)
        // 2 + 2 + 2 + 2 + 7 = 15 over 5 gives 3. Asking for ten with only five stored gives 0, and
        // so does a count of 0.
        assertEquals(3.0, stats.getAverageRewardedPrice(5), 1e-9)
        assertEquals(0.0, stats.getAverageRewardedPrice(10), 0.0)
        assertEquals(0.0, stats.getAverageRewardedPrice(0), 0.0)
    }
}
