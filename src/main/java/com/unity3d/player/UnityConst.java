/*
 * Groups string constants used as event and result names: app lifecycle changes, SDK readiness,
 * ad, review, purchase and subscription results, and two keys for background timing. The private
 * constructor keeps the class from being instantiated.
 */
package com.unity3d.player;

public final class UnityConst {
    public static final String APP_2_BACKGROUND = "App2Background";
    public static final String APP_2_FOREGROUND = "App2Foreground";
    public static final String APP_ADRESULT = "ADResult";
    public static final String APP_DESTROY = "AppDestroy";
    public static final String APP_SDKOK = "AppSDKInitOK";
    public static final String GO_BACKGROUND_GAP = "GoBackGroundGap";
    public static final String LAST_GO_BACKGROUND_TIME = "lastGoBackGroundTime";
    public static final String REVIEW_RESULT = "reviewResult";
    public static final String UNITY_ANDROID_RESULT = "AndroidResult";
    public static final String UNITY_PURCHASE_RESULT = "purchaseResult";
    public static final String UNITY_SUBSCRIBE_RESULT = "subscribeResult";

    private UnityConst() {
    }
}
