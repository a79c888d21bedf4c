package com.fenlazo

import android.content.Context
import com.fenlazo.abtest.ABTestManager
import com.fenlazo.ad.ADManager
import com.fenlazo.firebase.FirebaseManager
import com.rousetime.android_startup.AndroidStartup
import com.unity3d.player.UserHelper

/**
 * 初始化配置服务: user id, Firebase, the A/B test and, when SdkConfig.autoInitAd, the ad config.
 * Runs after BaseStartup, so BaseManager and MMKV are ready.
 */
class BaseSdkStartup : AndroidStartup<String>() {

    override fun create(context: Context): String? {
        BaseApp.mUserId = UserHelper.createUserId()
        FirebaseManager.getInstance().init(context)
        val installTime = SpUtil.intance.getLong("user_installed_time", System.currentTimeMillis())
        ABTestManager.getInstance().init(context, BaseApp.mUserId, installTime)
        if (SdkConfig.autoInitAd) {
            ADManager.asInstance.initAd(context, SdkConfig.adMode, SdkConfig.testDeviceId)
        }
        return BaseApp.mUserId
    }

    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = false
}
