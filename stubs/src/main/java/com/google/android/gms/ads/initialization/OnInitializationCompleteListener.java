// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (the real SDK is not available
// here): called once by the stand-in MobileAds.initialize().
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
