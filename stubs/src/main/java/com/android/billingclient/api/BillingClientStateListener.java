// Stand-in for Google Play Billing's BillingClientStateListener (the real library is not available
// here): told when BillingClient.startConnection has finished or the service went away.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
