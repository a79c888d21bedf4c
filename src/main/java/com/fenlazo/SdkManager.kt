/*
 * Provides one lazily created manager that resets the ad settings and then runs the startup tasks
 * in the order they were added.
 */
package com.fenlazo

import android.content.Context
import com.rousetime.android_startup.StartupManager

class SdkManager private constructor (){

    companion object {
        @Volatile
        private var instance:SdkManager? = null

        fun getInstance():SdkManager {
            return instance ?: synchronized(this) {
                instance ?:
                SdkManager().also { instance = it }
            }

        }
    }

    fun initializeSdk(context : Context){
        SdkConfig.adMode = 0
        SdkConfig.autoInitAd = true
        // Startups run in the order added, and await() makes this method return only after the
        // startup sequence reports completion.
        StartupManager.Builder()
            .addStartup(BaseStartup())//初始化工具包
            .addStartup(BaseSdkStartup())//初始化配置服务
            .build(context)
            .start()
            .await()
    }
}
