/*
 * Process-wide singleton that lazily creates the Retrofit FirebaseApi from the inherited
 * mRetrofitBuilder on first request and returns that cached instance afterwards.
 */
package com.fenlazo.firebase.net

import com.fenlazo.net.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var firebaseApi: FirebaseApi? = null

    companion object {
        @Volatile
        private var singleInstance: ApiFactory? = null

        // 单例模式
        fun getInstance(): ApiFactory {
            // Double-checked locking: the volatile field lets callers skip the lock once an
            // instance exists.
            return singleInstance ?: synchronized(this) {
                singleInstance ?: ApiFactory().also { singleInstance = it }
            }
        }
    }

    fun getFirebaseApi(): FirebaseApi? {
        if (firebaseApi == null) {
            firebaseApi =
                    mRetrofitBuilder.baseUrl(backendUrl("https://api.service.example/"))
                            .build().create(FirebaseApi::class.java)
        }
        return firebaseApi
    }

}
