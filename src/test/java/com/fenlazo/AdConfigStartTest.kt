/*
 * Checks how the ad SDK's start config flows from the backend into ADManager's tier and placement
 * maps and into the AdSpUtil cache, and which source it falls back to when the backend cannot be
 * reached. Before each test runs, the start config must have cached a placement list. The tests
 * then read the FirebaseAnalytics adsdk_init log line, whose isNew flag is 1 for a fresh server
 * answer and 0 for a fallback. The failure cases point the SDK at a dead port, call
 * requestServiceConfig again and wait for the log line or cached value that marks their fallback.
 */
package com.fenlazo

import com.fenlazo.ad.ADManager
import com.fenlazo.ad.admob.AdmobRewardAd
import com.fenlazo.ad.idle
import com.fenlazo.ad.startedActivity
import com.fenlazo.ad.utils.AdSpUtil
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdConfigStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /**
     * Read through a getter, so each access goes to the current AdSpUtil.instance.
     */
    private val cache get() = AdSpUtil.instance

    private fun sdkInits() =
        ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent adsdk_init") }

    /**
     * The cached placement list is empty until the start config has been parsed, so waiting on it
     * keeps every test from reading a half-finished start.
     */
    @Before
    fun startConfigDone() = TestBackend.waitFor { cache.getString("placementAdUnitIdList").isNotEmpty() }

    // Other tests' starts may still answer while this one runs, so the checks look for an entry.
    private fun requestWithBackendDown(done: () -> Boolean) {
        // Clearing the log means sdkInits() and the done check can only match lines written from
        // here on.
        ShadowLog.reset()
        TestBackend.withBackendDown {
            ADManager.asInstance.requestServiceConfig(RuntimeEnvironment.getApplication(), BaseApp.mUserId, 0L)
            // The wait stays inside withBackendDown, so the dead URL is still set while the
            // fallback runs; the old URL is restored only after the wait ends.
            TestBackend.waitFor { sdkInits().isNotEmpty() && done() }
        }
    }

    @Test
    fun serverConfigIsParsedIntoPlacementsAndTiersAndCached() {
        assertTrue("logEvent adsdk_init {isNew=1}" in sdkInits())
        // Only the "reward" group is read, and the interstitial unit must not show up among its
        // tiers.
        val tierIds = ADManager.asInstance.getMediationLayer()["reward"]!!.map { it.unitId }
        assertTrue(tierIds.containsAll(listOf("server-reward-tier-10", "server-reward-tier-5", "server-reward-tier-1")))
        assertTrue("server-interstitial-1" !in tierIds)
        // Every unit of the tier group is marked, the floor unit too; other groups' units are not.
        val layered = ADManager.asInstance.getAdUnitIdMap()
        assertTrue(layered["server-reward-floor"] == true && layered["server-reward-tier-1"] == true)
        assertTrue("server-reward-1" !in layered)

        // The raw config is cached as JSON with its source tag, which the fallback tests check as
        // "server" or "local".
        assertTrue(cache.getString("mediationConfig").contains("\"tag\":\"server\""))
        val placements = cache.getString("placementAdUnitIdList")
        listOf("interstitial_main", "reward_main", "reward_floor", "reward_tier", "banner_main").forEach {
            assertTrue(it, placements.contains("\"$it\""))
        }
        // No placement may be stored under an empty name.
        assertTrue(!placements.contains("\"\":"))
        val units = cache.getString("mediationAdUnitIdList")
        assertTrue(units.contains("server-interstitial-2"))
        // The plain unit list keeps ordinary units such as server-interstitial-2, while tier units
        // are kept only in the tier data.
        assertTrue(!units.contains("server-reward-tier-10"))
    }

    @Test
    fun cachedConfigGivesANewProcessTheServerPlacementsAndTiersWhenTheServerFails() {
        TestBackend.waitFor { sdkInits().isNotEmpty() }
        // Releasing reward_tier first means the later readiness check can only pass through a
        // fresh load from the restored config.
        ADManager.asInstance.releaseAd("reward_tier")
        // A new process starts with ADManager's maps empty.
        ADManager::class.java.declaredFields.filter { it.name.endsWith("Map\$delegate") }.forEach {
            it.isAccessible = true
            ((it.get(ADManager.asInstance) as Lazy<*>).value as MutableMap<*, *>).clear()
        }
        // The "load sp" line in the SDK-AD log marks that the cached config was read back.
        requestWithBackendDown { ShadowLog.getLogsForTag("SDK-AD").any { it.msg == "load sp" } }
        assertTrue("logEvent adsdk_init {isNew=0}" in sdkInits())
        assertTrue(cache.getString("mediationConfig").contains("\"tag\":\"server\""))

        ADManager.asInstance.loadAdByPlacement(startedActivity(), arrayOf("reward_tier"))
        idle()
        // tier-1 being ready shows that the tier group was rebuilt from the cache while the server
        // was down.
        assertTrue(AdmobRewardAd.asInstance().isRewardReady("server-reward-tier-1", ""))
    }

    @Test
    fun assetConfigIsUsedWhenTheServerFailsAndNothingIsCached() {
        // With no cached config left, the only remaining source is the bundled asset config, whose
        // units carry the local- prefix.
        cache.remove("mediationConfig")
        requestWithBackendDown { cache.getString("placementAdUnitIdList").contains("local-interstitial-1") }
        assertTrue("logEvent adsdk_init {isNew=0}" in sdkInits())
        assertTrue(ShadowLog.getLogsForTag("SDK-AD").any { it.msg == "load local config" })
        assertTrue(cache.getString("mediationConfig").contains("\"tag\":\"local\""))
    }
}
