/*
 * Retrofit interface that posts a raw RequestBody to the FCM register path, emitting an
 * HttpBaseResult Observable.
 */
package com.fenlazo.firebase.net

import com.fenlazo.firebase.bean.HttpBaseResult
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface FirebaseApi {

    @POST("/api/v1/fcm/register")
    fun fcmRegister(@Body body: RequestBody): Observable<HttpBaseResult<Any>>

}
