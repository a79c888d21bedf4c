/*
 * Builds Retrofit API instances that use Gson conversion and RxJava3 call adapters. getApi reads
 * each interface's base URL from its @BaseUrl annotation and creates the API on one shared, lazily
 * made builder.
 */
package com.fenlazo.net

import com.fenlazo.net.widget.OkHttpFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseApiFactory {

    /**
     * Retention must stay RUNTIME because getApi reads this annotation by reflection.
     */
    @Target(AnnotationTarget.CLASS)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class BaseUrl(val value: String)

    //okHttp
     var okHttpClient: OkHttpClient = OkHttpFactory.client

    //RETROFIT
    private val mRetrofitBaseBuilder by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
    }

    val mRetrofitBuilder by lazy {
        mRetrofitBaseBuilder.client(okHttpClient)
    }

    /**
     * The system property "fenlazo.backend.url", when set, replaces the base URL of every SDK API.
     */
    protected fun backendUrl(url: String): String = System.getProperty("fenlazo.backend.url") ?: url

    fun <T> getApi(clazz: Class<T>): T {
        val urlAnnotation = clazz.getAnnotation(BaseUrl::class.java)
        val baseUrl = urlAnnotation?.value
        if (baseUrl.isNullOrEmpty()) throw IllegalArgumentException("@BaseUrl of ${clazz.simpleName} is empty")
        // Each call sets the base URL on the same shared builder and then builds, so the URL last
        // set is the one used.
        return mRetrofitBuilder.baseUrl(baseUrl).build().create(clazz)
    }
}
