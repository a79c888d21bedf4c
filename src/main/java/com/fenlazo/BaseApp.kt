package com.fenlazo

import android.app.Application
import android.content.Context
import com.fenlazo.util.AppLauncherStatisticsUtils

/**
 * The application Android creates from the manifest; it starts the SDK before anything else runs,
 * and marks its attachBaseContext and onCreate for AppLauncherStatisticsUtils' launch timing.
 */
open class BaseApp : Application() {

    companion object {
        /**
         * Set by BaseSdkStartup from UserHelper.createUserId().
         */
        var mUserId = ""
    }

    override fun attachBaseContext(base: Context) {
        AppLauncherStatisticsUtils.beginTime(AppLauncherStatisticsUtils.appAttachBaseContext)
        super.attachBaseContext(base)
        AppLauncherStatisticsUtils.endTime(AppLauncherStatisticsUtils.appAttachBaseContext)
    }

    override fun onCreate() {
        AppLauncherStatisticsUtils.beginTime(AppLauncherStatisticsUtils.appOnContext)
        super.onCreate()
        SdkManager.getInstance().initializeSdk(this)
        AppLauncherStatisticsUtils.endTime(AppLauncherStatisticsUtils.appOnContext)
    }
}
