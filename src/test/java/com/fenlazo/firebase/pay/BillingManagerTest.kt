/*
 * Exercises BillingManager against a billing client that records each of its calls in the
 * "BillingClient" log. Before every test, the manager connects and a pay-success callback is
 * registered. Tests then launch flows and hand purchase updates straight to the client's
 * purchasesUpdatedListener through deliver. The callback collects the purchase tokens the manager
 * reports as paid, and settled() lists the tokens the manager consumed or acknowledged. The
 * callback is removed after each test, so tokens from one test do not land in another test's list.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.Purchase
import com.fenlazo.PayKit
import com.fenlazo.PayKit.logs
import com.fenlazo.TestBackend
import com.fenlazo.ad.utils.UserSignalExtrasManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The pay callback writes to this list while waitFor polls it, so a list that tolerates
     * concurrent reads and writes is used.
     */
    private val paid = CopyOnWriteArrayList<String>()
    private val payCallback = object : BillingManager.OnPayResultListener {
        override fun onSuccess(purchase: Purchase) {
            paid += purchase.purchaseToken
        }
    }

    @Before
    fun connect() {
        // Null means the connection has not answered yet; the callback sets true or false.
        var connected: Boolean? = null
        BillingManager.addPaySuccessCallback(payCallback)
        BillingManager.startConnection(activity, MainScope()) { connected = it }
        TestBackend.waitFor { connected != null }
        assertEquals(true, connected)
    }

    @After
    fun removeCallback() = BillingManager.removeListener(payCallback)

    /**
     * Calls the client's listener directly with the given response code and purchases, the same
     * path a finished store purchase takes.
     */
    private fun deliver(code: Int, vararg purchases: Purchase) =
        PayKit.clientOf(BillingManager).purchasesUpdatedListener.onPurchasesUpdated(PayKit.result(code), purchases.toList())

    /**
     * Keeps only the consume and acknowledge calls and drops the launch and query lines.
     */
    private fun settled() = logs("BillingClient").filter { it.startsWith("consume") || it.startsWith("acknowledge") }

    @Test
    fun consumableIsLaunchedThenConsumedWhenPaidAndPayCallbacksAreTold() {
        assertTrue(PayKit.await { BillingManager.launchBillingFlow(activity, "coins", INAPP, true) })
        assertTrue("launchBillingFlow activity=$activity product=coins offerToken=null" in logs("BillingClient"))
        // Waits until the manager logs that an update reached its listener; at that point nothing
        // has been paid, so no callback may have fired yet.
        TestBackend.waitFor { "purchasesUpdatedListener" in logs("BillingManager") }
        assertTrue("the unpaid flow told nobody", paid.isEmpty())

        // An OK update carrying a purchased "coins" item, which was launched as consumable, is
        // consumed by its token and reported to the callback exactly once.
        deliver(OK, PayKit.paid("coins", "coins-1"))
        TestBackend.waitFor { paid.isNotEmpty() }
        assertEquals(listOf("coins-1"), paid)
        assertEquals(listOf("consumeAsync purchaseToken=coins-1"), settled())
    }

    @Test
    fun nonConsumableIsAcknowledgedOnceAndOnlyPaidOkPurchasesAreHandled() {
        PayKit.await { BillingManager.launchBillingFlow(activity, "no_ads", INAPP, false) }
        // A cancelled response is ignored even though it carries a purchase. Then, within one OK
        // update, a pending purchase and an already acknowledged one must both be skipped. The
        // final asserts show that none of the three reached paid or settled.
        deliver(USER_CANCELED, PayKit.paid("no_ads", "cancelled"))
        deliver(OK, PayKit.paid("no_ads", "pending", Purchase.PurchaseState.PENDING), PayKit.paid("no_ads", "owned", acknowledged = true))
        TestBackend.waitFor { "handlePurchase 订阅或非消耗型商品" in logs("BillingManager") }

        // A new, unacknowledged purchase of a non-consumable is acknowledged, not consumed, and
        // only its token is reported.
        deliver(OK, PayKit.paid("no_ads", "new"))
        TestBackend.waitFor { paid.isNotEmpty() }
        assertEquals(listOf("new"), paid)
        assertEquals(listOf("acknowledgePurchase purchaseToken=new"), settled())
    }

    @Test
    fun subscriptionIsLaunchedWithItsOfferAndQueriesAnswerWithoutMarkingAPayingUser() {
        // The flag is global, so it is reset first; the test then checks that launching and
        // querying leave it false.
        UserSignalExtrasManager.isPayingUser = false
        assertTrue(PayKit.await { BillingManager.launchBillingFlow(activity, "vip_month", SUBS, false) })
        // For SUBS the launch carries the product's offer token, whereas the INAPP launch logged
        // null.
        assertTrue("launchBillingFlow activity=$activity product=vip_month offerToken=offer-token:vip_month" in logs("BillingClient"))

        // Each query answers through its callback, and the list collects those answers in call
        // order.
        val answers = PayKit.await {
            val got = mutableListOf<Any?>()
            BillingManager.queryAutoRenewingSubs { got.add(it) }
            BillingManager.queryAllSubs { got.add(it) }
            BillingManager.queryPurchaseHistory { got.add(it) }
            BillingManager.querySubsInfo(listOf("vip_month", "vip_year")) { got.add(it?.map { d -> d.productId }) }
            got
        }
        // Expects three empty purchase lists, then the product ids of both queried subscriptions,
        // in the order they were asked for.
        assertEquals(listOf(emptyList<Purchase>(), emptyList(), emptyList(), listOf("vip_month", "vip_year")), answers)
        // The text after the first '=' is the product type, so the client was asked for purchases
        // three times as subs and once as inapp.
        assertEquals(
            listOf("subs", "subs", "subs", "inapp"),
            logs("BillingClient").filter { it.startsWith("queryPurchasesAsync") }.map { it.substringAfter('=') }
        )
        assertFalse(UserSignalExtrasManager.isPayingUser)
    }
}
