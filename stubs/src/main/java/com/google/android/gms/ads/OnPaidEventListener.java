// Stand-in for Google Mobile Ads' OnPaidEventListener (the real SDK is not available here): the
// listener the project sets on ads; the stand-ins only store it and never call it themselves.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
