// Stand-in for Google Play Billing's BillingClient (the real library is not available here): a
// client for a store that is always reachable but sells nothing. Connecting succeeds; product
// queries describe the products asked for; a billing flow starts (OK) and then the user cancels
// (USER_CANCELED with no purchases), so nothing is ever paid; owned purchases and purchase history
// are empty; acknowledge and consume succeed. Every call is logged under the tag "BillingClient",
// and every answer arrives on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    private static final String TAG = "BillingClient";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private volatile BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Not in the real client: the listener the app set. This store never pays, so only a test hands
     * it a paid purchase.
     */
    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /** Not in the real client: the listener of the last startConnection, to tell it the service went away. */
    public BillingClientStateListener getStateListener() {
        return stateListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        stateListener = listener;
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            Log.i(TAG, "queryProductDetailsAsync productId=" + product.getProductId()
                    + " productType=" + product.getProductType());
            details.add(new ProductDetails(product.getProductId(), product.getProductType()));
        }
        List<ProductDetails> answer = Collections.unmodifiableList(details);
        mainHandler.post(() -> listener.onProductDetailsResponse(ok(), answer));
    }

    /**
     * Starts the purchase screen: answers OK at once, then the purchases-updated listener hears
     * USER_CANCELED with null purchases (the stand-in store takes no payment).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StringBuilder what = new StringBuilder("launchBillingFlow activity=").append(activity);
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            ProductDetails details = p.getProductDetails();
            what.append(" product=").append(details == null ? null : details.getProductId())
                    .append(" offerToken=").append(p.getOfferToken());
        }
        BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
        if (update != null) {
            what.append(" oldPurchaseToken=").append(update.getOldPurchaseToken())
                    .append(" replacementMode=").append(update.getSubscriptionReplacementMode());
        }
        Log.i(TAG, what.toString());
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null));
        }
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        Log.i(TAG, "queryPurchasesAsync productType=" + params.getProductType());
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok(), Collections.emptyList()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        Log.i(TAG, "queryPurchaseHistoryAsync productType=" + params.getProductType());
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(ok(), Collections.emptyList()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Log.i(TAG, "acknowledgePurchase purchaseToken=" + params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        Log.i(TAG, "consumeAsync purchaseToken=" + token);
        mainHandler.post(() -> listener.onConsumeResponse(ok(), token));
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
