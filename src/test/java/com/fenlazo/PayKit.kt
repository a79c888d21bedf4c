package com.fenlazo

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.robolectric.shadows.ShadowLog

/** Test side of billing: the stand-in store never pays, so paid purchases are made only here. */
object PayKit {
    fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

    fun paid(product: String, token: String, state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false) =
        Purchase("""{"productId":"$product","purchaseToken":"$token","orderId":"GPA.$token","purchaseState":$state,"acknowledged":$acknowledged,"autoRenewing":true}""", "sig")

    /** The BillingClient the project keeps in its field `billingClient`. */
    fun clientOf(owner: Any) =
        owner.javaClass.getDeclaredField("billingClient").apply { isAccessible = true }.get(owner) as BillingClient

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Runs a suspend call on the main dispatcher, draining the main looper until it returns. */
    fun <T> await(block: suspend () -> T): T {
        val result = AtomicReference<Result<T>>()
        MainScope().launch { result.set(runCatching { block() }) }
        TestBackend.waitFor { result.get() != null }
        return result.get().getOrThrow()
    }
}
