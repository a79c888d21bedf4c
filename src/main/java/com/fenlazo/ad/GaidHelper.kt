/*
 * Fetches the Google advertising ID on an IO-dispatcher coroutine, so the GaidCallback methods run
 * off the caller's thread.
 */
package com.fenlazo.ad

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GaidHelper{
    interface GaidCallback {
        fun onGaidReceived(gaid: String?)
        fun onError(error: String?)
    }

    /**
     * 获取 GAID
     * @param context 应用上下文
     * @param callback 结果回调
     */
    fun getGaid(context: Context, callback: GaidCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val gaid = adInfo.id
                val isLimited = adInfo.isLimitAdTrackingEnabled

                // When limit-ad-tracking is on, the ID is withheld and onError gets a fixed
                // message instead.
                if (isLimited) {
                    callback.onError("User has limited ad tracking")
                } else {
                    callback.onGaidReceived(gaid)
                }
            } catch (e: Exception) {
                // Any exception from the lookup becomes an onError message that carries the
                // exception text.
                callback.onError("Error getting GAID: ${e.message}")
            }
        }
    }
}
