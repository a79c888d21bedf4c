// Stand-in for Google Mobile Ads' AdMobAdapter (the real SDK is not available here): an empty
// class, used only as the key of AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
