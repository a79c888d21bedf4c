// Stand-in for Google Play Billing's PurchaseHistoryRecord (the real library is not available here):
// one past purchase, read from the JSON it was built from. The stand-in store never produces one; a
// test builds one with new PurchaseHistoryRecord(json, signature). JSON fields read: "productIds"
// (array) or "productId" (string).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        return BillingJson.products(json);
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
