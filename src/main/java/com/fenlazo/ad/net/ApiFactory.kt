/*
 * Builds the ADApi Retrofit client on the first read of adApi, from the inherited builder and the
 * backendUrl result, then reuses that instance.
 */
package com.fenlazo.ad.net

import com.fenlazo.net.BaseApiFactory

class ApiFactory : BaseApiFactory() {

    private var api: ADApi? = null

    val adApi: ADApi
        get() {
            if (null == api) {
                api =
                    mRetrofitBuilder.baseUrl(backendUrl("https://api.example/"))
                        .build()
                        .create(ADApi::class.java)
            }
            return api!!
        }

}
