/*
 * Runs a purchase of one product through Google Play Billing. startConnection builds a
 * BillingClient once and connects it. On a first successful setup, queryProduct fetches the
 * product details and, when auto purchase is requested, launches the billing flow on the weakly
 * held activity. Purchase updates reach the listener built in the constructor and are processed on
 * a new thread: subscriptions are acknowledged and other products consumed. Either success reports
 * the stored productId to the registered OnProductPurchaseListener. productId and productType are
 * set on setup and read when purchases arrive, so each purchase is classified by the last product
 * queried.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class GooglePayNHelper {
    /**
     * retryConnectCount is only ever incremented, so this cap counts reconnects over the object's
     * whole life, not per startConnection call.
     */
    public static final int MAX_RETRY_CONNECT_COUNT = 5;
    private BillingClient billingClient;
    private int retryConnectCount = 0;
    private OnProductPurchaseListener onProductPurchaseListener;
    private String productId = "";
    private String productType = "";
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Each use re-reads the activity and stops quietly once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    public interface OnProductPurchaseListener {
        void onProductPurchased(String productId);
    }

    /**
     * The listener must exist before startConnection, which hands it to the BillingClient builder.
     */
    public GooglePayNHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        initPurchaseListener();
    }

    private void initPurchaseListener() {
        // Purchase updates are handled on a background thread
        this.purchasesUpdatedListener = (billingResult, list) -> new Thread(() -> handlePurchasesUpdated(billingResult, list)).start();
    }

    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Only response code OK with a non-null list is handled. Any other result, including an OK
        // code with no list, ends the connection.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                // productType is whatever the last successful setup stored, so every purchase in
                // the list is treated as that type.
                if (BillingClient.ProductType.SUBS.equals(this.productType)) {
                    handlePurchaseSub(purchase);
                } else {
                    handlePurchase(purchase);
                }
            }
            return;
        }
        Log.d("GooglePayHelper", "Purchase failed: " + billingResult.getDebugMessage());
        this.billingClient.endConnection();
    }

    /**
     * reConnected marks a retry from onBillingServiceDisconnected. A retry only reconnects and
     * skips the query and purchase. call runs after every setup result, OK or not.
     */
    public void startConnection(String productId, String productType, boolean isAutoPurchase, boolean reConnected, Runnable call) {
        Activity context = this.activityRef.get();
        if (context == null) {
            return;
        }
        // The client is built once and reused, so later calls only reconnect it with the listener
        // set here.
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(context).setListener(this.purchasesUpdatedListener).enablePendingPurchases().build();
        }
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !reConnected) {
                    GooglePayNHelper.this.productType = productType;
                    GooglePayNHelper.this.productId = productId;
                    queryProduct(productId, productType, isAutoPurchase);
                }
                if (call != null) {
                    call.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Counts 0 to 4 each trigger one retry. That raises the count to 5, after which
                // further disconnects are ignored.
                if (retryConnectCount < MAX_RETRY_CONNECT_COUNT) {
                    retryConnectCount++;
                    startConnection(productId, productType, isAutoPurchase, true, call);
                }
            }
        });
    }

    public void setOnProductPurchaseListener(OnProductPurchaseListener onProductPurchaseListener) {
        this.onProductPurchaseListener = onProductPurchaseListener;
    }

    private void queryProduct(String id, String type, boolean autoNormalPurchase) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();
        // The purchase is launched only if the query succeeds with at least one product,
        // autoNormalPurchase is true and the activity still exists. Otherwise the result is
        // dropped without any log.
        this.billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
            Activity context = this.activityRef.get();
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty() || !autoNormalPurchase || context == null) {
                return;
            }
            ProductDetails productDetails = list.get(0);
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            // Only the first offer's token is used. When there are no offers, no token is set.
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
                builder.setOfferToken(offers.get(0).getOfferToken());
            }
            this.billingClient.launchBillingFlow(context, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(builder.build())).build());
        });
    }

    /**
     * Non-subscription purchases are consumed so the same product can be bought again. Purchases
     * not yet in the PURCHASED state are skipped.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        this.billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> notifyPurchased(billingResult));
    }

    private void handlePurchaseSub(Purchase purchase) {
        // Skipping acknowledged purchases keeps a repeated update from notifying the listener a
        // second time.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this::notifyPurchased);
    }

    /**
     * Reports the stored productId rather than the purchase's own product list, so it names the
     * product queried last. A failed consume or acknowledge is only logged.
     */
    private void notifyPurchased(BillingResult billingResult) {
        OnProductPurchaseListener listener = this.onProductPurchaseListener;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
            listener.onProductPurchased(this.productId);
        } else {
            Log.d("GooglePayHelper", "Purchase not completed: " + billingResult.getDebugMessage());
        }
    }
}
