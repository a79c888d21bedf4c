/*
 * Tests the A/B test start against a test backend under Robolectric. It checks how fetched answers
 * move from the latest slot to the current slot in SpUtil, how the bundled asset config fills in
 * when nothing was fetched, and TestGroupUtil's user-id grouping rules. Before each test it waits
 * until the app's own startup fetch has stored both the latest answer and the tag map. fetch runs
 * a new init and waits until the latest answer changes, then returns the new answer.
 */
package com.fenlazo

import com.fenlazo.abtest.ABTestConst.SP_CURR_TEST_KEY
import com.fenlazo.abtest.ABTestConst.SP_LATEST_TEST_KEY
import com.fenlazo.abtest.ABTestConst.SP_TEST_TAGS_KEY
import com.fenlazo.abtest.ABTestManager
import com.fenlazo.abtest.TestGroupUtil
import com.fenlazo.abtest.bean.TestInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ABTestStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val sp get() = SpUtil.intance

    @Before
    fun startFetchDone() = TestBackend.waitFor {
        sp.getString(SP_LATEST_TEST_KEY).isNotEmpty() && sp.getString(SP_TEST_TAGS_KEY).isNotEmpty()
    }

    private fun fetch(userId: String): String {
        // Captured first, so the wait below ends only when the stored answer differs from this
        // one.
        val before = sp.getString(SP_LATEST_TEST_KEY)
        ABTestManager.getInstance().init(RuntimeEnvironment.getApplication(), userId, System.currentTimeMillis())
        TestBackend.waitFor { sp.getString(SP_LATEST_TEST_KEY) != before }
        return sp.getString(SP_LATEST_TEST_KEY)
    }

    @Test
    fun serverAnswersRotateFromLatestToCurrAndTagsAreInverted() {
        // Seeding LATEST with "{}" means the first fetch moves a known value into CURR.
        sp.putString(SP_LATEST_TEST_KEY, "{}")
        val r1 = fetch("user-0001")
        assertEquals("{}", sp.getString(SP_CURR_TEST_KEY))
        val r2 = fetch("user-0002")
        assertEquals(r1, sp.getString(SP_CURR_TEST_KEY))
        // Each fetch moves the previous LATEST into CURR: after three fetches, CURR holds r2 and
        // LATEST holds r3.
        val r3 = fetch("user-0004")
        assertEquals(r2, sp.getString(SP_CURR_TEST_KEY))
        assertNotEquals(r2, r3)

        // The tag map is saved just after LATEST: each test name maps to its group.
        val inverted = HashMap<String, String>()
        // Turns group-to-names into name-to-group, the form TestSPUtil.setTagsMap2SP stores.
        Gson().fromJson(r3, TestInfo::class.java).tags!!.forEach { (group, names) -> names.forEach { inverted[it] = group } }
        assertEquals(setOf("testReversal", "levelMap"), inverted.keys)
        TestBackend.waitFor { Gson().fromJson(sp.getString(SP_TEST_TAGS_KEY), Map::class.java) == inverted }
    }

    @Test
    fun assetConfigIsUsedWhenNothingWasEverFetched() {
        // With both keys cleared there is no test data, so the value read is null.
        sp.removeKeys(SP_LATEST_TEST_KEY, SP_CURR_TEST_KEY)
        assertNull(ABTestManager.getInstance().getAppTestValue("testReversal"))

        // With the backend down, CURR can only be filled from the bundled config, and LATEST stays
        // empty, as the last assert checks.
        TestBackend.withBackendDown {
            ABTestManager.getInstance().init(RuntimeEnvironment.getApplication(), BaseApp.mUserId, 0L)
            TestBackend.waitFor { sp.getString(SP_CURR_TEST_KEY).isNotEmpty() }
        }
        // config/test.json: groups A=false, B=true, picked by the user id's last hex digit.
        val groupB = BaseApp.mUserId.last().digitToInt(16) % 2 == 1
        assertEquals(groupB, ABTestManager.getInstance().getAppTestValue("testReversal"))
        // An unknown test name gives "" once data exists, unlike the null before any data.
        assertEquals("", ABTestManager.getInstance().getAppTestValue("notATest"))
        assertEquals(groupB, TestGroupUtil.abtestReversal())
        assertEquals("", sp.getString(SP_LATEST_TEST_KEY))
    }

    @Test
    fun testGroupRules() {
        assertEquals(3, TestGroupUtil.getTestGroup("user-3b", 4))
        assertEquals(-1, TestGroupUtil.getTestGroup("7", 4))
        assertEquals(11, TestGroupUtil.getUserIdLastStr2Int("abc-b"))
        assertEquals(-1, TestGroupUtil.getUserIdLastStr2Int(""))

        // The ids "u0" to "uf" cover each last hex digit once, so each count is that rule's share
        // of 16: here 8 of 16.
        val halves = (0..15).map { TestGroupUtil.getTestGroup1In2("u" + it.toString(16)) }
        assertEquals(8, halves.count { it })
        assertTrue(halves[0] && !halves[1])
        val quarters = (0..15).filter { TestGroupUtil.getTestGroup1In4("u" + it.toString(16)) }
        assertEquals(listOf(9, 11, 13, 15), quarters)
        val ends = (0..15).filter { TestGroupUtil.getTestGroup1In2_3("u" + it.toString(16)) }
        assertEquals(listOf(0, 1, 2, 3, 12, 13, 14, 15), ends)
        // An empty id is in neither half.
        assertFalse(TestGroupUtil.getTestGroup1In2(""))
    }
}
