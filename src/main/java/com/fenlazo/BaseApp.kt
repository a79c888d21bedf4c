package com.fenlazo

import android.app.Application

/**
 * The application Android creates from the manifest; it starts the SDK before anything else runs.
 */
open class BaseApp : Application() {

    companion object {
        /**
         * Set by BaseSdkStartup from UserHelper.createUserId().
         */
        var mUserId = ""
    }

    override fun onCreate() {
        super.onCreate()
        SdkManager.getInstance().initializeSdk(this)
    }
}
