package com.fenlazo.ad.net

import com.fenlazo.net.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var adApi: ADApi? = null

    val aDApi: ADApi
        get() {
            // Created on first access, then the same instance is returned on every later call.
            if (null == adApi) {
                adApi =
                    mRetrofitBuilder.baseUrl(backendUrl("https://api.example/"))
                        .build()
                        .create(ADApi::class.java)
            }
            return adApi!!
        }

}
