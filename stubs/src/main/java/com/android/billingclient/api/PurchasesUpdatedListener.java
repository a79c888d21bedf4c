// Stand-in for Google Play Billing's PurchasesUpdatedListener (the real library is not available
// here): receives the outcome of a billing flow; purchases is null when nothing was bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
