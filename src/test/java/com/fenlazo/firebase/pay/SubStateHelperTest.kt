/*
 * Checks that SubStateHelper.querySubState, when the backend holds no purchases, reports not
 * subscribed, first time and an empty list. It must also never call the in-app history callback
 * and must log exactly one purchase_conn analytics event marking a successful connection.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.fenlazo.PayKit.logs
import com.fenlazo.TestBackend
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SubStateHelperTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    @Test
    fun connectionIsReportedThenSubscriptionStateAndInAppHistoryReachTheCallbacks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An AtomicReference lets the callback store its result from any thread and lets the test
        // read it afterwards.
        val state = AtomicReference<Triple<Boolean, Boolean, List<Purchase>>>()
        val inApp = mutableListOf<String>()
        SubStateHelper(activity).querySubState({ isSub, isFirst, list -> state.set(Triple(isSub, isFirst, list)) }, { _, id -> inApp += id })

        // The in-app history query is the client call awaited; idling the looper afterwards runs
        // work posted to the main thread before the asserts.
        TestBackend.waitFor { "queryPurchaseHistoryAsync productType=inapp" in logs("BillingClient") }
        ShadowLooper.idleMainLooper()
        assertEquals(Triple(false, true, emptyList<Purchase>()), state.get())
        assertTrue("no history, no call", inApp.isEmpty())
        val report = logs("FirebaseAnalytics").single { it.startsWith("logEvent purchase_conn ") }
        // The cost value is only checked for presence, since it depends on elapsed time.
        assertTrue(report, "success=1" in report && "isSub=0" in report && "cost=" in report)
    }
}
