/*
 * Declares the Retrofit endpoint that returns the ad config for a product as an RxJava Observable.
 */
package com.fenlazo.ad.net

import com.fenlazo.ad.bean.ADData
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ADApi {

    /**
     * The {product_id} segment is filled from productId, and the other four arguments become query
     * parameters.
     */
    @GET("/api/v1/ad/config/{product_id}")
    fun getADConfig(
        @Path("product_id") productId: String,
        @Query("userId") userId: String,
        @Query("country") country: String,
        @Query("appVersion") appVersion: String,
        @Query("day") day: String
    ): Observable<ADData>

}
