// Part of the Google Play Billing stand-in (the real library is not available here): reading the
// purchase JSON that Purchase and PurchaseHistoryRecord are built from.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** JSON reading shared by Purchase and PurchaseHistoryRecord. */
final class BillingJson {
    private BillingJson() {
    }

    static List<String> products(JSONObject json) {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i, null);
                if (id != null) {
                    products.add(id);
                }
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return Collections.unmodifiableList(products);
    }

    static String purchaseToken(JSONObject json) {
        return json.optString("purchaseToken", "");
    }
}
