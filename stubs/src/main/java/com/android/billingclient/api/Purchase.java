// Stand-in for Google Play Billing's Purchase (the real library is not available here): one purchase,
// read from the JSON it was built from. The stand-in store never produces one; a test builds one with
// new Purchase(json, signature). JSON fields read: "productIds" (array) or "productId" (string),
// "purchaseToken", "orderId", "purchaseState" (holds a Purchase.PurchaseState value:
// 0 unspecified, 1 purchased, 2 pending; missing = unspecified), "acknowledged", "autoRenewing".
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        return BillingJson.products(json);
    }

    public String getPurchaseToken() {
        return BillingJson.purchaseToken(json);
    }

    public String getOrderId() {
        return json.has("orderId") ? json.optString("orderId") : null;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing", false);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
