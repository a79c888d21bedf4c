/*
 * Wraps Google Play Billing in a singleton. It builds one BillingClient lazily, connects it, looks
 * up product details, launches the purchase flow, then finishes each completed purchase by
 * consuming or acknowledging it and notifies registered listeners. startConnection must run first:
 * until it does, billingClient is null and every other call quietly does nothing. consumableMap is
 * the state shared between launch and completion, because the flag stored at launch decides how
 * handlePurchase finishes the purchase. The query functions report owned purchases and set
 * UserSignalExtrasManager.isPayingUser to true when any are found, never back to false.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.fenlazo.ad.utils.UserSignalExtrasManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BillingManager {
    private val TAG = "BillingManager"

    /**
     * Product id to consumable flag, written by launchBillingFlow and read by handlePurchase.
     * Entries are never removed, and a later launch of the same id overwrites its flag. An id with
     * no entry reads null rather than true, so its purchase is acknowledged instead of consumed.
     */
    private var consumableMap = mutableMapOf<String, Boolean>()
    /**
     * Null until buildClient runs. Every use goes through a safe call, so calls made before
     * connecting have no effect.
     */
    private var billingClient: BillingClient? = null
    /**
     * Listeners told about a purchase on the main thread, but only after its consume or
     * acknowledge call returns OK.
     */
    private val paySuccessCallbackList: MutableList<OnPayResultListener> = mutableListOf()

    fun addPaySuccessCallback(onPayResultListener: OnPayResultListener) {
        // Inserting at index 0 means the newest listener is notified first. Duplicates are not
        // checked, so a listener added twice is called twice.
        paySuccessCallbackList.add(0, onPayResultListener)
    }

    fun removeListener(onPayResultListener: OnPayResultListener) {
        // Removes only the first matching entry.
        paySuccessCallbackList.remove(onPayResultListener)
    }

    private fun buildClient(context: Context, coroutineScope: CoroutineScope) {
        // The client is built once. Later calls reuse it, so the listener keeps the context and
        // coroutineScope from the first call and ignores later ones.
        if (billingClient == null) {
            val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
                log("purchasesUpdatedListener")
                // Cancelled or failed updates and null lists are dropped without notifying
                // listeners.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        log("onPurchasesUpdatedListener: ${purchase.products}")
                        // Each purchase gets its own IO coroutine, so purchases may finish in any
                        // order.
                        coroutineScope.launch(Dispatchers.IO) {
                            handlePurchase(purchase)
                        }
                    }
                }
            }

            billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
        }
    }

    fun startConnection(
        context: Context,
        coroutineScope: CoroutineScope,
        connectionCallback: (Boolean) -> Unit
    ) {
        buildClient(context, coroutineScope)
        // Each call reconnects the same client. connectionCallback can fire more than once, for
        // example true at setup and then false after a disconnect.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    connectionCallback.invoke(true)
                    log("collection-ok")
                } else {
                    connectionCallback.invoke(false)
                    log("collection-error")
                }
            }

            override fun onBillingServiceDisconnected() {
                // There is no retry here; the caller must call startConnection again to reconnect.
                connectionCallback.invoke(false)
                log("onBillingServiceDisconnected")
            }
        })
    }

    suspend fun launchBillingFlow(
        activity: Activity,
        productId: String,
        productType: String,
        isConsumable: Boolean
    ): Boolean {
        // Stored before the query, so the flag stays even when the lookup fails.
        consumableMap[productId] = isConsumable
        log("queryProductDetails ${productId}")
        //查詢商品信息
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(
                            productType
                        ).build()
                )
            )

        // Gives null when startConnection has not yet built the client.
        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient?.queryProductDetails(queryProductDetailsParams.build())
        }

        val billingResult = productDetailsResult?.billingResult

        // Every failure, including an unknown product id that returns an empty list, returns
        // false.
        if (productDetailsResult == null || billingResult == null || billingResult.responseCode != BillingClient.BillingResponseCode.OK || productDetailsResult.productDetailsList.isNullOrEmpty()) {
            log("${billingResult?.responseCode} , ${billingResult?.debugMessage}")
            return false
        }

        // Only one product was requested, so only the first details entry is used.
        productDetailsResult.productDetailsList!!.let {
            startBillingFlow(activity, it[0])
        }
        // True means the details were found and the flow was started. The purchase result arrives
        // later through the purchases listener.
        return true
    }

    private suspend fun startBillingFlow(activity: Activity, productDetails: ProductDetails) {
        log("startBillingFlow")
        val builderParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        // A subscription needs an offer token, and the token of the first listed offer is used.
        if (TextUtils.equals(productDetails.productType, BillingClient.ProductType.SUBS)) {
            productDetails.subscriptionOfferDetails?.first()?.offerToken?.let {
                builderParams.setOfferToken(it)
            }
        }
        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(builderParams.build()))
        // Non-subscription products launch right away on the caller's thread. Subscriptions first
        // check for an existing subscription.
        if (!TextUtils.equals(productDetails.productType, BillingClient.ProductType.SUBS)) {
            billingClient?.launchBillingFlow(activity, builder.build())
            return
        }

        val paramsSubs =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
        // Looks up owned subscriptions to find one this purchase can replace.
        val result = billingClient?.queryPurchasesAsync(paramsSubs.build())

        // If the lookup fails, the flow is not launched.
        if (result == null || result.billingResult == null || result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        // The first auto-renewing subscription becomes the one being replaced. With none found,
        // the purchase goes ahead as a new subscription with no update params.
        val purchase = result.purchasesList.firstOrNull { it.isAutoRenewing }
        purchase?.let {
            // Passes the old purchase token so the new purchase replaces that subscription, using
            // the CHARGE_FULL_PRICE replacement mode.
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(it.purchaseToken)
                    .setSubscriptionReplacementMode(
                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                    ).build()
            )
        }
        // The flow launches from an Activity, so this step is moved to the main dispatcher after
        // the suspending query.
        withContext(Dispatchers.Main) {
            log("do-launcher")
            billingClient?.launchBillingFlow(activity, builder.build())
        }
    }


    /**
     * Whether a purchase is consumed or acknowledged depends only on the consumableMap flag of its
     * first product id.
     */
    private suspend fun handlePurchase(purchase: Purchase?) {
        if (purchase == null) {
            return
        }

        // Any other state, such as pending, is ignored here with no callback.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            log("handlePurchase ${purchase.products[0]}")
            // Only products[0] is checked, so a multi-product purchase follows its first product's
            // flag.
            if (consumableMap[purchase.products[0]] == true) {
                log("handlePurchase 一次性商品")
                // 一次性商品
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                // Consuming uses up the purchase, which is what lets a consumable product be
                // bought again.
                val consumeResult = withContext(Dispatchers.IO) {
                    log("consumePurchase")
                    billingClient?.consumePurchase(consumeParams)
                }

                // Null-safe let: when the result is null, it is null too and the else branch logs
                // null values.
                consumeResult?.billingResult.let {
                    if (it?.responseCode == BillingClient.BillingResponseCode.OK) {
                        log("callback ${paySuccessCallbackList.size} ${purchase.orderId}")
                        withContext(Dispatchers.Main) {
                            // Runs in list order, so the newest listener is notified first.
                            paySuccessCallbackList.forEach {
                                it.onSuccess(purchase)
                            }
                        }
                    } else {
                        log("consumePurchase-error  ${it?.responseCode} , ${it?.debugMessage}")
                    }
                }
            } else {
                log("handlePurchase 订阅或非消耗型商品")
                // 订阅或非消耗型商品
                if (purchase.isAcknowledged) {
                    return
                }

                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                val ackPurchaseResult = withContext(Dispatchers.IO) {
                    log("acknowledgePurchase")
                    billingClient?.acknowledgePurchase(
                        acknowledgePurchaseParams.build()
                    )
                }
                // A successful acknowledge uses the same callback path as a successful consume.
                if (ackPurchaseResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    log("callback ${paySuccessCallbackList.size} ${purchase.orderId}")
                    withContext(Dispatchers.Main) {
                        paySuccessCallbackList.forEach {
                            it.onSuccess(purchase)
                        }
                    }
                } else {
                    log("consumePurchase-error  ${ackPurchaseResult?.responseCode} , ${ackPurchaseResult?.debugMessage}")
                }
            }
        }
    }


    suspend fun query() {

    }

    /**
     * On any failure the function returns and callBack is never invoked. Otherwise callBack gets
     * only the auto-renewing subscriptions.
     */
    suspend fun queryAutoRenewingSubs(callBack: (List<Purchase>) -> Unit) {
        // 查詢
        val paramsSubs =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        val result = billingClient?.queryPurchasesAsync(paramsSubs)

        if (result == null || result.billingResult == null || result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        val purchases = result.purchasesList

        val autoRenewing = purchases.filter { it.isAutoRenewing }

        // The paying flag is set and callBack runs on the main thread.
        withContext(Dispatchers.Main) {
            if (autoRenewing.isNotEmpty()) {
                UserSignalExtrasManager.isPayingUser = true
            }
            callBack(autoRenewing)
        }
    }

    /**
     * Unlike queryAutoRenewingSubs, passes every returned subscription, including ones that no
     * longer auto-renew.
     */
    suspend fun queryAllSubs(callBack: (List<Purchase>) -> Unit) {
        // 查詢所有
        val paramsSubs =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        val result = billingClient?.queryPurchasesAsync(paramsSubs)

        if (result == null || result.billingResult == null || result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        withContext(Dispatchers.Main) {
            val purchases = result.purchasesList
            if (purchases.isNotEmpty()) {
                UserSignalExtrasManager.isPayingUser = true
            }
            callBack(purchases)

        }
    }

    /**
     * Queries owned in-app purchases with queryPurchasesAsync. Unlike the other queries, callBack
     * runs on the caller's context, not Main.
     */
    suspend fun queryPurchaseHistory(callBack: (List<Purchase>) -> Unit) {
        // 查詢所有
        val paramsSubs =
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        val result = billingClient?.queryPurchasesAsync(paramsSubs)

        if (result == null || result.billingResult == null || result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }

        // Pending in-app purchases are filtered out and do not count toward the paying flag.
        val purchases = result.purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (purchases.isNotEmpty()) {
            UserSignalExtrasManager.isPayingUser = true
        }

        callBack(purchases)
    }

    // 查詢足夠的信息瀏覽訂閱詳細資料，此函數無法查詢購買狀態
    suspend fun querySubsInfo(
        skuList: List<String>,
        queryPurchaseListCall: (List<ProductDetails>?) -> Unit
    ) {

        // Builds one SUBS product entry per id. For example, two ids produce one request covering
        // two products.
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(
                skuList.map {
                    QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                        .setProductType(
                            BillingClient.ProductType.SUBS
                        ).build()
                }
            ).build()
        // The response code is not checked, so callBack gets whatever list came back, or null when
        // there is no client.
        val productDetailsResult = billingClient?.queryProductDetails(queryProductDetailsParams)
        withContext(Dispatchers.Main) {
            queryPurchaseListCall(productDetailsResult?.productDetailsList)
        }
    }

    /**
     * onSuccess is called on the main thread, once per listener, for each purchase whose consume
     * or acknowledge returned OK.
     */
    interface OnPayResultListener {
        fun onSuccess(purchase: Purchase)
    }

    /**
     * Debug-level log under the BillingManager tag.
     */
    internal fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
