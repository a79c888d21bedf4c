/*
 * Checks the user's Google Play subscriptions and in-app purchase history. The constructor builds
 * one BillingClient for the given activity. querySubState connects it and reports connection
 * timing. Only when setup returns OK does it run two queries on a Default-dispatcher coroutine:
 * active subscriptions, whose result goes to querySubCall, then in-app purchase history, each
 * record of which goes to queryInAppCall. The purchase query is awaited before the history query
 * is issued, and the params builder is shared by every call.
 */
package com.fenlazo.firebase.pay

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.fenlazo.SpUtil
import com.fenlazo.firebase.util.FirebaseReportUtil
import com.fenlazo.util.StatisticsTimeUtils
import com.fenlazo.util.log.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 检查是否订阅商品
 */
class SubStateHelper(activity: Activity) {

    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, _ ->
            MainScope().launch(Dispatchers.Default) {
            }
        }

    /**
     * Kept as a builder so each query calls build() afresh; fixed to subscription products.
     */
    internal val params: QueryPurchasesParams.Builder = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)

    /**
     * The Billing library expects enablePendingPurchases to be set before build().
     */
    internal var billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    fun querySubState(
        querySubCall: ((isSub: Boolean, isFirst: Boolean, list: List<Purchase>) -> Unit)?,
        queryInAppCall: ((isSub: Boolean, productId: String) -> Unit)?
    ) {
        // Started before startConnection and read in onBillingSetupFinished, so the measured time
        // covers the connection setup.
        StatisticsTimeUtils.beginTimeCalculate("purchase_conn")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val timeCalculate = StatisticsTimeUtils.getTimeCalculate("purchase_conn")
                // The success flag is always true, because the report is sent before the response
                // code is checked.
                FirebaseReportUtil.reportPurchase(
                    "purchase_conn",
                    true,
                    timeCalculate,
                    isSub = false
                )

                // On any non-OK setup code neither callback is invoked.
                @Suppress("KotlinConstantConditions")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // queryPurchasesAsync suspends, so it needs a coroutine; querySubCall
                    // therefore runs on a Default-dispatcher thread, and callers must switch to
                    // the main thread before touching views.
                    MainScope().launch(Dispatchers.Default) {
                        val purchasesResult = billingClient.queryPurchasesAsync(params.build())
                        // On any code but OK `querySubCall` is skipped, but the history
                        // query below still runs.
                        if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            var isVip = false
                            purchasesResult.purchasesList.let {
                                // The first auto-renewing purchase marks the user as VIP: for
                                // purchases [A not renewing, B renewing], isVip becomes true and
                                // B's token is stored.
                                val renewing = it.firstOrNull { item ->
                                    item.isAutoRenewing
                                }
                                if (renewing != null) {
                                    isVip = true
                                    // Overwrites any earlier token; when nothing is renewing, the
                                    // previously stored token is left in place.
                                    SpUtil.intance.putString(
                                        "old_purchase_token",
                                        renewing.purchaseToken
                                    )
                                }
                                // isFirst is always true here, and an empty purchase list still
                                // triggers the call with isVip false.
                                querySubCall?.invoke(isVip, true, it)
                                LogUtil.d("querySubState", "isVip-state :$isVip")
                            }
                        }
                        // Issued even when the subscription query failed, and it asks for INAPP
                        // history rather than subscriptions.
                        billingClient.queryPurchaseHistoryAsync(
                            QueryPurchaseHistoryParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP).build(),
                            object : PurchaseHistoryResponseListener {
                                override fun onPurchaseHistoryResponse(
                                    billingResult: BillingResult,
                                    historyList: List<PurchaseHistoryRecord>?
                                ) {
                                    // A non-OK code or a null list ends silently without calling
                                    // queryInAppCall.
                                    @Suppress("KotlinConstantConditions")
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && historyList != null) {
                                        historyList.forEach {
                                            // Each record with products yields one call carrying
                                            // only its first product id: three such records give
                                            // three calls, and records without products are
                                            // skipped.
                                            if (it.products.isNotEmpty() && queryInAppCall != null) {
                                                queryInAppCall.invoke(
                                                    true, it.products[0]
                                                )
                                                LogUtil.d(
                                                    "----sub",
                                                    "historyRecord  " + it + "," + it.products[0]
                                                )
                                            }
                                        }
                                    }
                                }
                            })
                    }

                }
            }

            // Only logged; no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Log.d("billingClient", "onBillingServiceDisconnected")
            }
        })
    }
}
