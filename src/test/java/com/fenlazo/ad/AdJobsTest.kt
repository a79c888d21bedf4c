/*
 * Runs each ad job the game uses through ADManager and AdHelper from a started activity. The jobs
 * are placement loads, fullscreen shows with reward and close callbacks, open, native, banner,
 * MREC and hybrid banners, tier moves on paid events, analytics reports, InMobi user signals and
 * level tracking. Tests that check readiness release their placements first, so an ad left from an
 * earlier load cannot satisfy the check. idle() lets the asynchronous loads and callbacks finish
 * before any assertion. Results are read from ADManager's ready checks, from views added to
 * containers, and from log and analytics lines.
 */
package com.fenlazo.ad

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.fenlazo.R
import com.fenlazo.TestBackend
import com.fenlazo.ad.admob.AdmobMediationLayerHelper
import com.fenlazo.ad.admob.AdmobNativeAd
import com.fenlazo.ad.admob.AdmobRewardAd
import com.fenlazo.ad.utils.ReportUtil
import com.fenlazo.ad.utils.UserSignalExtrasManager
import com.fenlazo.ad.view.NativeBannerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.nativead.NativeAdView
import com.inmobi.sdk.InMobiSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

/** One test per ad job, each from the start the game calls. */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /**
     * ADManager is reached through its single instance.
     */
    private val ads = ADManager.asInstance

    @Test
    fun loadAdByPlacementAsksConsentThenLoadsTheNamedPlacementsAndTierGroupsUnderTheTierId() {
        val activity = startedActivity()
        listOf("interstitial_main", "reward_main", "reward_tier").forEach(ads::releaseAd)
        // Pinning the reward tier to tier-5 decides which unit of the tier group loads under
        // reward_tier.
        AdmobMediationLayerHelper.setLayerAdUnitId("reward", "server-reward-tier-5")

        ads.loadAdByPlacement(activity, arrayOf("interstitial_main", "reward_tier"))
        // The load is asynchronous, so nothing is ready before the looper runs, and the consent
        // step logged by UmpManager comes first.
        assertFalse(ads.isAdReady("interstitial_main"))
        idle()
        assertTrue(logs("UmpManager").contains("loadAdListener"))
        assertTrue(ads.isAdReady("interstitial_main"))
        val tierGroup = listOf("server-reward-floor", "server-reward-tier-10", "server-reward-tier-5", "server-reward-tier-1")
        // Of the four units in the reward tier group, only the pinned tier unit is loaded, not the
        // floor or the other tiers.
        assertEquals(listOf("server-reward-tier-5"), tierGroup.filter { AdmobRewardAd.asInstance().isRewardReady(it, "") })
        // reward_main was not named in the call, so it stays unloaded until loadAd asks for it
        // alone.
        assertFalse(ads.isAdReady("reward_main"))

        ads.loadAd(activity, "reward_main")
        idle()
        assertTrue(ads.isAdReady("reward_main"))
    }

    @Test
    fun shownAdsPayTheRewardOnlyAfterClosingAndTheFloorStandsInForAnUnreadyPlacement() {
        val activity = startedActivity()
        listOf("interstitial_main", "reward_main", "reward_floor").forEach(ads::releaseAd)
        ads.loadAd(activity, "interstitial_main")
        ads.loadAd(activity, "reward_floor")
        idle()

        var rewards = 0
        // reward_main has nothing loaded, so showAd falls through to reward_floor and still
        // returns true. The reward callback runs only when that ad closes during idle().
        assertTrue(AdHelper.showAd(activity, "reward_main", "reward_floor") { rewards++ })
        assertEquals(0, rewards)
        idle()
        assertEquals(1, rewards)
        // The shown floor ad is used up, so with both placements empty showAd returns false and
        // pays nothing.
        assertFalse(ads.isAdReady("reward_floor"))
        assertFalse(AdHelper.showAd(activity, "reward_main", "reward_floor") { rewards++ })

        var closed = 0
        // For an interstitial, the callback counts the close.
        assertTrue(AdHelper.showAd(activity, "interstitial_main") { closed++ })
        idle()
        assertEquals(1, closed)
        // The placement is loaded again after the close, and releaseAd then drops that fresh ad.
        assertTrue(ads.isAdReady("interstitial_main"))
        ads.releaseAd("interstitial_main")
        assertFalse(ads.isAdReady("interstitial_main"))
    }

    @Test
    fun openAdShowsOnceAndTheNextIsLoadedAfterItCloses() {
        val activity = startedActivity()
        ads.loadAdByPlacement(activity, arrayOf("splash_main"))
        idle()
        val shows = { logs("SDK-AD").count { it == "Ad showed fullscreen content." } }

        // Two calls before the looper runs still log only one fullscreen show.
        ads.ShowOpenAD(activity)
        ads.ShowOpenAD(activity)
        idle()
        assertEquals(1, shows())
        // After the first ad closes, the next open ad is loaded, so a third call shows again.
        ads.ShowOpenAD(activity)
        idle()
        assertEquals(2, shows())
    }

    @Test
    fun nativeAdIsBoundIntoItsLayoutAndAddedOverTheContent() {
        val activity = startedActivity()
        ads.loadAdByPlacement(activity, arrayOf("native_main"))
        idle()
        ads.ShowNativeAD(activity)
        idle()

        // The native view is added as the last child on top of the activity content.
        val view = activity.content.lastChild as NativeAdView
        val ad = AdmobNativeAd.asInstance().nativeAd!!
        // Each slot of the NativeAdView is the matching view from the layout, filled with the ad's
        // headline, body, call to action and icon.
        assertSame(view.findViewById(R.id.tv_title), view.headlineView)
        assertEquals(ad.headline, (view.headlineView as TextView).text)
        assertEquals(ad.body, (view.bodyView as TextView).text)
        assertEquals(ad.callToAction, (view.callToActionView as TextView).text)
        assertSame(ad.icon!!.drawable, (view.iconView as ImageView).drawable)

        // After 15 s another native request is made, and the latest adsdk_request names
        // server-native-1.
        idle(15_000)
        assertTrue(events("adsdk_request").last().contains("unitId=server-native-1"))
    }

    @Test
    fun bannerSitsAtTheBottomOfTheContainerAndTheFragmentBannerFollowsItsLifecycle() {
        val activity = startedActivity()
        val bannerContainer = FrameLayout(activity)
        var loaded: Map<String, Any>? = null
        ads.createBanner(activity, bannerContainer, "banner_main", adListener { loaded = it })
        idle()
        // The banner is the container's first child, and its unit comes from the server config for
        // banner_main.
        val banner = bannerContainer.getChildAt(0) as AdView
        assertEquals("server-banner-1", banner.adUnitId)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        // Exactly one banner fill is reported, and the listener map carries the placement name.
        assertEquals(1, events("adsdk_filled").count { "format=banner" in it })
        assertEquals("banner_main", loaded!!["placement"])

        // TestLifecycle drives the fragment banner: ON_PAUSE pauses its AdView and ON_DESTROY
        // removes it from the container.
        val lifecycle = TestLifecycle()
        val container = FrameLayout(activity)
        ads.createBannerFromFragment(activity, lifecycle, container, "banner_main")
        idle()
        assertEquals("server-banner-1", (container.getChildAt(0) as AdView).adUnitId)
        lifecycle.send(Lifecycle.Event.ON_PAUSE)
        assertTrue(logs("AdMobStub").contains("AdView.pause() adUnitId=server-banner-1"))
        lifecycle.send(Lifecycle.Event.ON_DESTROY)
        assertEquals(0, container.childCount)
    }

    @Test
    fun mrecLoadsTheMediumRectangleIntoTheGivenContainerAndABannerPlacementGivesNone() {
        val activity = startedActivity()
        val container = FrameLayout(activity)
        // banner_main is not an MREC placement, so that call adds nothing and only mrec_main adds
        // a view.
        ads.createMREC(activity, container, "banner_main")
        ads.createMREC(activity, container, "mrec_main")
        idle()
        assertEquals(1, container.childCount)
        val mrec = container.getChildAt(0) as AdView
        assertEquals("server-mrec-1", mrec.adUnitId)
        assertSame(AdSize.MEDIUM_RECTANGLE, mrec.adSize)
        assertTrue(events("adsdk_request").any { "format=mrec" in it && "unitId=server-mrec-1" in it })
    }

    @Test
    fun hybridBannerShowsTheBannerThenANativeInTheGivenLayout() {
        val activity = startedActivity()
        val layout = FrameLayout(activity)
        // The hybrid first shows the banner placement's AdView in the given layout.
        val hybrid = ads.createAdmobHybridBanner(WeakReference(activity), "banner_main", "native_main", 15, layout)!!
        idle()
        assertEquals("server-banner-1", (layout.getChildAt(0) as AdView).adUnitId)

        // The refresh timer runs on real time: 15 s.
        TestBackend.waitFor(25_000) { layout.getChildAt(0) is NativeBannerView }
        val native = layout.getChildAt(0) as NativeBannerView
        // The native replaces the banner rather than sitting beside it.
        assertEquals(1, layout.childCount)
        assertEquals(native.nativeAd.headline, native.findViewById<TextView>(R.id.tv_title)!!.text)
        hybrid.destroyAd()
    }

    @Test
    fun paidEventMovesTheTierAndTheNextBannerLoadsTheChosenUnit() {
        val activity = startedActivity()
        ads.createBanner(activity, activity.content, "banner_tier")
        idle()
        val banner = activity.content.lastChild as AdView
        // With no paid event yet, banner_tier loads tier-0.
        assertEquals("server-banner-tier-0", banner.adUnitId)

        // AdValue counts micros, so 3,500 is 0.0035 per impression or 3.5 per thousand. For that
        // value the helper picks tier-2, which the next createBanner then loads.
        banner.onPaidEventListener!!.onPaidEvent(AdValue(3, "USD", 3_500))
        assertEquals("server-banner-tier-2", AdmobMediationLayerHelper.getLayerAdUnitId("banner"))
        ads.createBanner(activity, activity.content, "banner_tier")
        idle()
        assertEquals("server-banner-tier-2", (activity.content.lastChild as AdView).adUnitId)
    }

    @Test
    fun adEventsAndRevenuesAreLoggedToAnalytics() {
        startedActivity()
        ReportUtil.reportAdEvent("adsdk_click", "p-1", "u-1", "Admob", "home", "banner", 0.5)
        ReportUtil.reportAdmobRevenue(AdValue(3, "USD", 2_000))
        ReportUtil.reportApplovinRevenue(maxAd(0.003))

        // The click event carries each argument as a parameter, including its revenue.
        val click = events("adsdk_click").single()
        listOf("placementId=p-1", "unitId=u-1", "channel=Admob", "placementName=home", "format=banner", "revenue=0.5")
            .forEach { assertTrue(click, it in click) }
        // Each event name gets one line per network, AdMob first. The 2,000 micros become
        // value=0.002 with their precision type, and the MAX line keeps its platform and unit
        // name.
        listOf("ad_impression", "Ad_Impression_Revenue").forEach { name ->
            val (admob, max) = events(name)
            assertTrue(admob, "value=0.002" in admob && "precisionType=PRECISE" in admob)
            assertTrue(max, "value=0.003" in max && "ad_platform=appLovin" in max && "ad_unit_name=max-banner" in max)
        }
    }

    @Test
    fun userSignalsCountImpressionsClicksAndPricesAndGoToInMobi() {
        startedActivity()
        val signals = UserSignalExtrasManager
        // The session count is read first, because it may already hold impressions from earlier in
        // the run.
        val session = signals.sessionIntImp
        signals.adImp("int")
        signals.adImp("int")
        (1..10).forEach { signals.recordIntPrice(it / 1000.0) }
        signals.putInmobiExtras()

        val sent = InMobiSdk.PublisherSignals.getPublisherSignals()
        assertEquals(2, sent["i_dep_int"])
        assertEquals(session + 2, sent["s_dep_int"])
        // abp_int is the last price, 0.010. abp_5_int averages the last five (0.006 to 0.010) to
        // 0.008, and abp_10_int averages all ten to 0.0055.
        assertEquals(0.010, sent["abp_int"] as Double, 1e-9)
        assertEquals(0.008, sent["abp_5_int"] as Double, 1e-9)
        assertEquals(0.0055, sent["abp_10_int"] as Double, 1e-9)
        assertEquals("minnow", sent["iaa_type"])
    }

    @Test
    fun levelStatesAreTrackedWithTheGaid() {
        val activity = startedActivity()
        // ADManager fills its GAID from the advertising id asynchronously, so the test waits until
        // the two match.
        val gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
        TestBackend.waitFor { ads.GAID == gaid }
        // Four states are sent, but only three lines are expected, logged in the order Start,
        // Failed, Successful.
        listOf("0", "1", "2", "3").forEach { ads.TrackLevelInfo(activity, it, "L7") }
        assertEquals(
            listOf("Start", "Failed", "Successful").map { "trackGameLevel$it gameId=YOUR_GAME_ID gaid=$gaid levelId=L7" },
            logs("OplusTrack")
        )
    }
}
