/*
 * Builds a TestApi on first access from the inherited mRetrofitBuilder and a fixed base URL.
 */
package com.fenlazo.abtest.net

import com.fenlazo.net.BaseApiFactory

open class ApiFactory : BaseApiFactory() {

    val testApi: TestApi by lazy {
        this.mRetrofitBuilder
            .baseUrl(backendUrl("https://api.abtest.example/"))
            .build()
            .create(TestApi::class.java)
    }
}
