/*
 * Declares two Retrofit endpoints that return RxJava Observables: a GET that yields TestInfo and a
 * POST that sends a raw request body.
 */
package com.fenlazo.abtest.net

import com.fenlazo.abtest.bean.TestInfo
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TestApi {

    /**
     * The {product_id} segment is filled from productId, and the other four arguments become query
     * parameters.
     */
    @GET("/api/v1/abtest/{product_id}")
    fun adForABTest(
        @Path("product_id") productId: String,
        @Query("userId") userId: String,
        @Query("country") country: String,
        @Query("appVersion") appVersion: String,
        @Query("day") day: String
    ): Observable<TestInfo>

    @POST("api/v1/play-referrer")
    fun postPlayReferrer(@Body requestBody: RequestBody): Observable<String>

}
