// Stand-in for AppLovin MAX's MaxAd (the real library is not available here): what a shown MAX ad
// reports about itself for revenue reporting. The stand-in never shows MAX ads, so nothing here
// makes one; a test implements it.
package com.applovin.mediation;

public interface MaxAd {
    /** Revenue of this impression, in currency units (not micros). */
    double getRevenue();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();
}
