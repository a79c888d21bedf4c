// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the real library is not
// available here): answer of BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
