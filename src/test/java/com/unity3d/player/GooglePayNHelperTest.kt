package com.unity3d.player

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.Purchase
import com.fenlazo.PayKit
import com.fenlazo.PayKit.logs
import com.fenlazo.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GooglePayNHelperTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, helper and
     * told list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val helper = GooglePayNHelper(activity)
    private val told = mutableListOf<String>()

    init {
        helper.setOnProductPurchaseListener { told += it }
    }

    private fun billing() = logs("BillingClient")

    private fun deliver(vararg purchases: Purchase) =
        PayKit.clientOf(helper).purchasesUpdatedListener.onPurchasesUpdated(PayKit.result(OK), purchases.toList())

    @Test
    fun gameConnectsLaunchesTheProductAndIsToldOnceThePaidPurchaseIsConsumed() {
        var called = false
        // With the third argument true the helper goes on from the product query to
        // launchBillingFlow; the test waits for endConnection before checking that launch.
        helper.startConnection("gems", "inapp", true, false) { called = true }
        TestBackend.waitFor { "endConnection" in billing() }
        assertTrue(called)
        assertTrue("launchBillingFlow activity=$activity product=gems offerToken=null" in billing())
        assertTrue("the unpaid flow told nobody", told.isEmpty())

        deliver(PayKit.paid("gems", "gems-1"))
        TestBackend.waitFor { told.isNotEmpty() }
        assertEquals(listOf("gems"), told)
        assertTrue("consumeAsync purchaseToken=gems-1" in billing())
    }

    @Test
    fun subscriptionIsLaunchedWithItsOfferAndOnlyAPaidUnacknowledgedOneIsAcknowledged() {
        helper.startConnection("vip_week", "subs", true, false, null)
        TestBackend.waitFor { "endConnection" in billing() }
        assertTrue(billing().any { it.endsWith("product=vip_week offerToken=offer-token:vip_week") })

        // Of these three purchases, only "new" is both PURCHASED and unacknowledged, so it alone
        // is acknowledged, nothing is consumed for a subscription, and the game is told once.
        deliver(
            PayKit.paid("vip_week", "owned", acknowledged = true),
            PayKit.paid("vip_week", "pending", Purchase.PurchaseState.PENDING),
            PayKit.paid("vip_week", "new")
        )
        TestBackend.waitFor { told.isNotEmpty() }
        assertEquals(listOf("vip_week"), told)
        assertEquals(listOf("acknowledgePurchase purchaseToken=new"), billing().filter { it.startsWith("ack") || it.startsWith("consume") })
    }

    @Test
    fun droppedServiceIsReconnectedAtMostMaxTimesWithoutQueryingAgain() {
        var calls = 0
        helper.startConnection("gems", "inapp", false, false) { calls++ }
        TestBackend.waitFor { calls == 1 }
        // Two more disconnects than the limit: if the limit were 3, five disconnects would give 1
        // + 3 startConnection lines and as many callback calls, but still a single product query.
        // Idling the looper runs each posted setup answer before the next disconnect.
        repeat(GooglePayNHelper.MAX_RETRY_CONNECT_COUNT + 2) {
            PayKit.clientOf(helper).stateListener.onBillingServiceDisconnected()
            ShadowLooper.idleMainLooper()
        }
        assertEquals(1 + GooglePayNHelper.MAX_RETRY_CONNECT_COUNT, billing().count { it == "startConnection" })
        assertEquals(1 + GooglePayNHelper.MAX_RETRY_CONNECT_COUNT, calls)
        assertEquals(listOf("queryProductDetailsAsync productId=gems productType=inapp"), billing().filter { it.startsWith("query") })
        assertTrue("not isAutoPurchase: queried only", billing().none { it.startsWith("launchBillingFlow") })
    }
}
