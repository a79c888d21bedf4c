/*
 * Sends Firebase Analytics events. Both paths go through report, which logs nothing until
 * FirebaseManager reports it is initialised.
 */
package com.fenlazo.firebase.util

import android.os.Bundle
import com.fenlazo.firebase.FirebaseManager
import com.fenlazo.toInt

object FirebaseReportUtil {

    /**
     * 谷歌购买事件上报
     */
    fun reportPurchase(
        eventName: String,
        state: Boolean,
        cost: Long? = null,
        sku: String? = null,
        reconnect: Boolean? = null,
        isSub: Boolean? = null
    ) {
        val params = Bundle().apply {
            putInt("success", state.toInt())
            reconnect?.let { putInt("reconnect", it.toInt()) }
            isSub?.let { putInt("isSub", it.toInt()) }
            // Long.toInt keeps only the low 32 bits, so a cost outside the Int range is stored as
            // a different number.
            cost?.let { putInt("cost", it.toInt()) }
            // A null or blank sku leaves the key out of the bundle.
            if (!sku.isNullOrBlank()) putString("sku", sku)
        }
        report(eventName, params)
    }

    /**
     * firebase事件上报
     */
    fun report(key:String,value: Bundle? ) {
        // Events sent before initialisation are dropped, not queued. A null bundle is logged as an
        // empty one.
        if (FirebaseManager.getInstance().initState) {
            FirebaseManager.getInstance().firebaseAnalytics.logEvent(key,value?:Bundle())
        }
    }
}
