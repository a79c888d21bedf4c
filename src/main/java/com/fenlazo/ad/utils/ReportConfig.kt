/*
 * Collects the string constants for analytics event names, ad format labels and other keys that
 * the ad reporting code sends.
 */
package com.fenlazo.ad.utils

object ReportConfig {
    const val ADINIT_CONFIG_NEW_OR_OLD = "isNew"
    /**
     * ReportUtil.reportUserProperty sets the Firebase user property under this name.
     */
    const val AD_SDK_ANALYTICS_KEY = "adSdkTags"

    const val DATA_REPORT_ADSDK_INIT = "adsdk_init"
    const val DATA_REPORT_ADSDK_REQUEST = "adsdk_request"
    const val DATA_REPORT_ADSDK_FILLED = "adsdk_filled"
    const val DATA_REPORT_ADSDK_SHOW = "adsdk_show"
    const val DATA_REPORT_ADSDK_DISPLAYED = "adsdk_displayed"
    const val DATA_REPORT_ADSDK_CLICK = "adsdk_click"
    const val DATA_REPORT_ADSDK_REVENUE = "adsdk_revenue"
    const val DATA_REPORT_ADSDK_DISPLAYED_FAILURE = "adsdk_displayed_failure"

    const val FORMAT_AD_OPEN = "splash"
    const val FORMAT_AD_NATIVE = "native"
    const val FORMAT_AD_BANNER = "banner"
    const val FORMAT_AD_INTERSTITIAL = "interstitial"
    const val FORMAT_AD_MREC = "mrec"
    const val FORMAT_AD_REWARD = "reward"

    const val TAG_REWARDED_2_INTERSTITIAL = "rewarded_2_interstitial_"
}
