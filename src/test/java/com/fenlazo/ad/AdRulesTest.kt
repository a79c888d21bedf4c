/*
 * Checks the rules the ad jobs depend on: tier choice by eCPM, pooling of small revenues, the cut
 * of failure reasons, click rate and cohort bands, and reload backoff per ad type. It also covers
 * collapsible banner replacement, open ad loading, hybrid cleanup, the native overlay's show and
 * reload chain, and the placement tag on rewarded revenue. Each test starts an activity so the SDK
 * is running, then drives one helper directly. It reads the helper's answer, the shadow logs or
 * the analytics events.
 */
package com.fenlazo.ad

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenlazo.SpUtil
import com.fenlazo.TestBackend
import com.fenlazo.ad.admob.AdmobInterstitialAd
import com.fenlazo.ad.admob.AdmobMediationLayerHelper
import com.fenlazo.ad.admob.AdmobNativeAd
import com.fenlazo.ad.admob.AdmobOpend
import com.fenlazo.ad.admob.AdmobRewardAd
import com.fenlazo.ad.admob.CollapsibleBannerManager
import com.fenlazo.ad.bean.BidderRewardAd
import com.fenlazo.ad.utils.AdSpUtil
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val ads = ADManager.asInstance

    @Test
    fun tierIsTheHighestPricedUnitNotAboveTheEcpmAndStaysUntilAnotherFits() {
        startedActivity()
        val tiers = AdmobMediationLayerHelper
        // Before any revenue arrives, the reward tier is the lowest-priced unit, tier-1.
        assertEquals("server-reward-tier-1", tiers.getLayerAdUnitId("reward"))
        // 9.99 is below tier-10's price, so the highest unit not above it is tier-5; 10.0 reaches
        // tier-10 exactly.
        assertEquals("server-reward-tier-5", tiers.setLayerAdUnitId("reward", 9.99))
        assertEquals("server-reward-tier-10", tiers.setLayerAdUnitId("reward", 10.0))
        // 0.5 is below every tier, so the call returns blank and the tier stays at tier-10.
        assertEquals("", tiers.setLayerAdUnitId("reward", 0.5))
        assertEquals("server-reward-tier-10", tiers.getLayerAdUnitId("reward"))
        // The eCPM of the last tier move is saved under KEY_REVENUE plus the group name.
        assertEquals(10.0, SpUtil.intance.getDouble(AdmobMediationLayerHelper.KEY_REVENUE + "reward"), 0.0)
        // interstitial has no tier group, so even a high eCPM gives blank.
        assertEquals("", tiers.setLayerAdUnitId("interstitial", 50.0))
    }

    @Test
    fun smallRevenuesOfBothNetworksAreSummedUntilTheyReachOneCent() {
        startedActivity()
        // 4,000 micros is 0.004, below one cent, so nothing is reported yet.
        ReportUtil.reportAdmobRevenue(AdValue(3, "USD", 4_000))
        assertTrue(events("Total_Ads_Revenue_001").isEmpty())
        ReportUtil.reportApplovinRevenue(maxAd(0.007))
        // 0.004 + 0.007 = 0.011 crosses 0.01, so one event carries the whole sum and the stored
        // total drops back to 0.
        val total = events("Total_Ads_Revenue_001").single()
        assertTrue(total, "value=0.011" in total)
        assertEquals(0f, AdSpUtil.instance.getFloat("TaichiTroasCache", -1f))
    }

    @Test
    fun failureReasonIsCutToItsFirst100Characters() {
        startedActivity()
        ReportUtil.reportAdEvent("adsdk_show_failed", format = "reward", displayFailedReason = "a".repeat(100) + "b".repeat(50))
        ReportUtil.reportAdEvent("adsdk_show_failed", format = "reward", displayFailedReason = "c".repeat(100))
        // A 150-character reason is cut to its first 100 characters, while one of exactly 100 is
        // kept whole.
        assertEquals(
            listOf("a".repeat(100), "c".repeat(100)),
            events("adsdk_show_failed").map { Regex("failureReason=(\\w*)").find(it)!!.groupValues[1] }
        )
    }

    @Test
    fun clickRateIsClicksOverImpressionsAndCohortsFollowTheirBands() {
        startedActivity()
        val signals = UserSignalExtrasManager
        signals.adClick("ban")
        // A click with no impressions gives a rate of 0 rather than a division by zero.
        assertEquals(0.0, signals.banClickRate, 0.0)
        signals.adImp("ban", 4)
        signals.adClick("ban")
        // Two clicks over four impressions give 0.5.
        assertEquals(0.5, signals.banClickRate, 1e-9)

        // Impressions add up, so from a count of zero the running totals are 5, 6, 10, 11, 25 and
        // 26, which fall on either side of each band edge.
        listOf(5 to "minnow", 1 to "dolphin", 4 to "dolphin", 1 to "shark", 14 to "shark", 1 to "whale")
            .forEach { (impressions, cohort) ->
                signals.adImp("int", impressions)
                assertEquals(cohort, signals.getUserCohort())
            }
        // Purchase counts are set, not added, and 5/6, 10/11 and 50/51 straddle the band edges.
        listOf(5 to "minnow", 6 to "dolphin", 10 to "dolphin", 11 to "shark", 50 to "shark", 51 to "whale")
            .forEach { (purchases, cohort) ->
                signals.setPurchasingCohort(purchases)
                assertEquals(cohort, signals.purchasingCohort)
            }
    }

    @Test
    fun reloadsWaitTheBackoffEachAdTypeComputes() {
        val activity = startedActivity()
        listOf("interstitial_main", "reward_tier").forEach(ads::releaseAd)

        // Interstitial: a successful load resets the count, so every close reloads its unit after 2 s.
        ads.loadAd(activity, "interstitial_main")
        idle()
        val interstitialReady = { AdmobInterstitialAd.asInstance().isInterstitialReady("server-interstitial-1", "") }
        // Each pass shows and closes the interstitial, then checks one millisecond before and at
        // the delay, so a reload that is early or late fails.
        listOf(2_000L, 2_000L).forEach { delay ->
            ads.showAd(activity, "interstitial_main")
            idle(delay - 1)
            assertFalse(interstitialReady())
            idle(1)
            assertTrue(interstitialReady())
        }

        // Rewarded: a failed load of the tier group's blank unit reloads the tier id, 2 s then 4 s later.
        val tierLoads = { logs("SDK-AD").count { it == "Admob request server-reward-tier-1" } }
        // The tier-1 request count must be unchanged one millisecond before each delay and rise by
        // exactly one at it.
        listOf(2_000L, 4_000L).forEach { delay ->
            val before = tierLoads()
            AdmobRewardAd.asInstance().loadRewardAd(activity, "")
            idle(delay - 1)
            assertEquals(before, tierLoads())
            idle(1)
            assertEquals(before + 1, tierLoads())
        }
        // A closed rewarded ad reloads after 1 s.
        ads.showAd(activity, "reward_tier")
        idle(999)
        assertFalse(ads.isAdReady("reward_tier"))
        idle(1)
        assertTrue(ads.isAdReady("reward_tier"))
    }

    @Test
    fun aCollapsibleBannerReloadReplacesTheOldViewAndIsReadyOnlyWhileLoaded() {
        val activity = startedActivity()
        val container = FrameLayout(activity)
        val banner = CollapsibleBannerManager()
        // A loaded collapsible banner adds its view to the container and reports ready.
        banner.load(activity, "collapsible-1", container)
        idle()
        assertTrue(banner.isReady())

        // A new load replaces and destroys the old AdView, leaving one child. The blank id gives
        // no loaded ad, so the banner is not ready.
        banner.load(activity, "", container)
        idle()
        assertEquals(1, container.childCount)
        assertTrue(logs("AdMobStub").contains("AdView.destroy() adUnitId=collapsible-1"))
        assertFalse(banner.isReady())

        banner.load(activity, "collapsible-1", container)
        idle()
        // destroy() clears the ready state even after a successful load.
        banner.destroy()
        assertFalse(banner.isReady())
    }

    @Test
    fun anOpenAdLoadAskedWithTheApplicationContextDoesNotBlockTheNextLoad() {
        val activity = startedActivity()
        val open = AdmobOpend()
        // The first load passes the application rather than an activity, the second passes an
        // activity and a null id. The check looks for the application-context load in
        // AppOpenAd.load.
        open.loadAd(activity.application, "open-app-context")
        open.loadAd(activity, null)
        idle()
        assertTrue(logs("AdMobStub").any { it.startsWith("AppOpenAd.load(") && "open-app-context" in it })
    }

    @Test
    fun destroyingTheHybridBannerDestroysTheCachedNativesToo() {
        val activity = startedActivity()
        val hybrid = ads.createAdmobHybridBanner(WeakReference(activity), "banner_main", "native_main", 15, FrameLayout(activity))!!
        idle()
        val loaded = logs("AdMobStub").count { it.startsWith("AdLoader onNativeAdLoaded") }
        // More than one native is cached by now, so destroyAd must destroy each of them, matching
        // the count of loads.
        assertTrue(loaded > 1)
        hybrid.destroyAd()
        assertEquals(loaded, logs("AdMobStub").count { it.startsWith("NativeAd.destroy()") })
    }

    @Test
    fun theNativeOverlayIsShownOnceAHiddenAdNotAgainAndReloadsRunOneChainUntilTheActivityIsDestroyed() {
        startedActivity()
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        val native = AdmobNativeAd.asInstance()
        val overlays = { (0 until activity.content.childCount).count { activity.content.getChildAt(it) is NativeAdView } }
        // Two loads and two displays of the same unit add only one overlay.
        native.loadNativeAd(activity, "native-chain")
        native.loadNativeAd(activity, "native-chain")
        idle()
        native.displayNative(activity)
        native.displayNative(activity)
        idle()
        assertEquals(1, overlays())

        // After hiddenNative, a later display adds nothing.
        native.hiddenNative(activity)
        native.displayNative(activity)
        idle()
        assertEquals(0, overlays())

        val requests = { logs("AdMobStub").count { it.startsWith("AdLoader.loadAd(") && "native-chain" in it } }
        val before = requests()
        // Both loads share one reload chain, so 15 s brings one request, not two. Once the
        // activity is destroyed, another 15 s brings none.
        idle(15_000)
        assertEquals(before + 1, requests())
        screen.destroy()
        idle(15_000)
        assertEquals(before + 1, requests())
    }

    @Test
    fun rewardedRevenueIsTrackedUnderThePlacementItWasShownFor() {
        val activity = startedActivity()
        ads.releaseAd("reward_main")
        ads.loadAd(activity, "reward_main")
        idle()
        // mRewardAdMap is a lazy delegate field, read by reflection to reach the loaded rewarded
        // ad.
        val entries = AdmobRewardAd::class.java.getDeclaredField("mRewardAdMap\$delegate")
            .apply { isAccessible = true }.get(AdmobRewardAd.asInstance()) as Lazy<*>
        val rewarded = (entries.value as Map<*, *>)["server-reward-1"].let { it as BidderRewardAd }.admobRewardAd!!
        ads.showAd(activity, "reward_main")
        idle()
        // The paid event fires after the show, and the single OplusTrack line names reward_main as
        // its placement.
        rewarded.onPaidEventListener!!.onPaidEvent(AdValue(3, "USD", 2_500))
        assertTrue(logs("OplusTrack").single().endsWith("adFormat=Rewarded placement=reward_main adNetwork=Admob"))
    }
}
