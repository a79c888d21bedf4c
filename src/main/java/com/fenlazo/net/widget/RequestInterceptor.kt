/*
 * Adds every stored header plus a JSON Content-Type to each request and appends any query
 * parameters to its URL before passing the request on. Any exception raised while building or
 * proceeding is caught. It is replaced with a synthetic HTTP/1.1 response that has code 666, a
 * message naming the URL and an empty JSON body.
 */
package com.fenlazo.net.widget

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class RequestInterceptor(
        var headers: HashMap<String, String>? = null,
        var queryParam: HashMap<String, String>? = null
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // add headers
        val request = chain.request()
        try {
            val newBuilder = request.newBuilder()
            if (null != headers) {
                for ((key, value) in headers!!) {
                    newBuilder.addHeader(key, value)
                }
            }
            // addHeader appends rather than replaces, so a request that already carries
            // Content-Type ends up with two.
            newBuilder.addHeader("Content-Type", "application/json;charset=UTF-8")
            // add get query param
            if (null != queryParam && queryParam!!.isNotEmpty()) {
                val urlBuilder = request.url.newBuilder()
                for ((key, value) in queryParam!!) {
                    urlBuilder.addQueryParameter(key, value)
                }
                newBuilder.url(urlBuilder.build())
            }
            return chain.proceed(newBuilder.build())
                    .newBuilder()
                    .build()
        } catch (e: Exception) {
            return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(666)
                    .message("RequestInterceptor-SetHeaders-error -url --" + chain.request().url)
                    .body(ResponseBody.create(null, "{}"))
                    .build()
        }
    }
}
