/*
 * Holds one FirebaseAnalytics instance, created in init, and registers FCM tokens with the
 * backend. getInstance uses double-checked locking on a volatile field, so concurrent callers
 * share one manager. init must run before firebaseAnalytics is read, or the lateinit property
 * throws. uploadFCMToken reads BaseApp.mUserId at call time, so the id sent is whatever has been
 * set by then.
 */
package com.fenlazo.firebase

import android.content.Context
import com.fenlazo.BaseApp
import com.fenlazo.SpUtil
import com.fenlazo.firebase.net.ApiFactory
import com.fenlazo.util.log.LogUtil
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class FirebaseManager private constructor() {

    companion object {
        @Volatile
        private var singleInstance: FirebaseManager? = null

        fun getInstance(): FirebaseManager {
            return singleInstance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                singleInstance ?: FirebaseManager().also { singleInstance = it }
            }
        }
    }

    /**
     * False until init; reports are dropped while it is false.
     */
    var initState = false
        private set

    lateinit var firebaseAnalytics: FirebaseAnalytics
        private set

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        initState = true
    }

    /**
     * Registers the FCM token with the backend; only an accepted token is stored, so a failed one
     * is sent again next time.
     */
    fun uploadFCMToken(token: String) {
        val body = JSONObject()
            .put("token", token)
            .put("userId", BaseApp.mUserId)
            .toString()
            .toRequestBody("application/json".toMediaType())
        // The request runs on the IO scheduler, and with no observeOn its results are handled on
        // that thread too; the !! throws if the factory returns no API.
        ApiFactory.getInstance().getFirebaseApi()!!.fcmRegister(body)
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                LogUtil.d("FirebaseManager", "fcm register: ${result.status}")
                if (result.status.code == 0) {
                    SpUtil.intance.putString("FirebaseMessagingToken", token)
                }
            }, { error ->
                LogUtil.e("FirebaseManager", "fcm register failed: $error")
            })
    }
}
