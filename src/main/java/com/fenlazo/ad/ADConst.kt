/*
 * Holds the string constants the ad code shares: a log tag, Amazon slot IDs, and names for
 * mediation config, ad unit ID lists, UMP status and revenue values.
 */
package com.fenlazo.ad

object ADConst {
    /**
     * AdmobAdManager passes this tag to every one of its log calls.
     */
    const val LOG_TAG = "SDK-AD"
    const val AMAZON_TEST_ID = "YOUR_AMAZON_SLOT_ID"
    const val AMAZON_BANNER_ID = "YOUR_AMAZON_SLOT_ID"

    const val MEDIATION_CONFIG = "mediationConfig"
    const val MAX_SDK = "sdk_key"

    const val PLACEMENT_TAG_AD_UNIT_ID_LIST = "placementAdUnitIdList"
    const val MEDIATION_AD_UNIT_ID_LIST = "mediationAdUnitIdList"
    const val IS_UMP_OBTAINED = "is_ump_obtained"

    const val TOTAL_ADS_REVENUE_001 = "Total_Ads_Revenue_001"
    const val AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"
    const val TAICHI_TROAS_CACHE = "TaichiTroasCache"
}
