/*
 * Sets up the ad SDKs on each call to initSdk. It registers Amazon only when the manifest supplies
 * an AmazonAppId, then sets BidMachine flags, then starts AdMob. AdMob finishes asynchronously:
 * its listener sets the shared isInitSuccess flag, posts a sticky AdSdkInitComplete event and logs
 * each adapter's status. Callers reach the single instance through asInstance.
 */
package com.fenlazo.ad.admob

import android.content.Context
import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.fenlazo.ad.ADConst
import com.fenlazo.ad.event.AdSdkInitComplete
import com.fenlazo.util.ConfigUtil
import com.fenlazo.util.log.LogUtil
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import io.bidmachine.BidMachine
import org.greenrobot.eventbus.EventBus

class AdmobAdManager {
    companion object {
        /**
         * Stays false until the AdMob completion listener runs, and isInitSuccess() reads it.
         */
        var isInitSuccess = false

        private var instance: AdmobAdManager? = null
        private fun getInstance(): AdmobAdManager? {
            if (instance == null) {
                instance = AdmobAdManager()
            }
            return instance
        }

        /**
         * getInstance creates the instance on first use, so the !! always has a value.
         */
        @Synchronized
        fun asInstance(): AdmobAdManager {
            return getInstance()!!
        }
    }

    /**
     * 初始化sdk，manifest中没有AmazonAppId时不初始化Amazon
     * @param context
     */
    fun initSdk(context: Context) {
        val bidMachineSourceId = ConfigUtil.getManifestValue(context, "BidMachineSourceId")
        LogUtil.d(ADConst.LOG_TAG, "BidMachineSourceId: $bidMachineSourceId -")

        val amazonAppId = ConfigUtil.getManifestValue(context, "AmazonAppId")
        LogUtil.d(ADConst.LOG_TAG, "amazonAppId: $amazonAppId -")
        // When the manifest value is empty, Amazon registration and its MRAID settings are
        // skipped.
        if (amazonAppId.isNotEmpty()) {
            AdRegistration.getInstance(amazonAppId, context)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        }

        BidMachine.setTestMode(false)
        BidMachine.setLoggingEnabled(false)
        LogUtil.d(ADConst.LOG_TAG, "BidMachine initialize")

        MobileAds.initialize(
            context
        ) { initializationStatus ->
            LogUtil.d(ADConst.LOG_TAG, "admob  sdk init completed!!!")
            isInitSuccess = true
            // The event is sticky, so subscribers that register after init still receive it.
            EventBus.getDefault().postSticky(AdSdkInitComplete("Admob"))
            val statusMap: Map<String, AdapterStatus> = initializationStatus.adapterStatusMap
            // Writes one log line per adapter with its description and latency.
            for (adapterClass in statusMap.keys) {
                val status = statusMap[adapterClass]
                Log.d(
                    ADConst.LOG_TAG, String.format(
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status!!.description, status.latency
                    )
                )
            }
        }
    }

    fun isInitSuccess(): Boolean {
        return isInitSuccess
    }


}
