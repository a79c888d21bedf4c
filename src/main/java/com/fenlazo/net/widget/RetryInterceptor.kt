package com.fenlazo.net.widget

import java.io.IOException

import kotlin.math.pow

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 重试拦截器
 * [maxRetryCount]重试次数
 */
class RetryInterceptor(private var maxRetryCount: Long = Long.MAX_VALUE) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // Counted per request, so every request gets its own retries.
        var times: Long = 0
        while (!response.isSuccessful && times < maxRetryCount) {
            times += 1
            // Delay doubles per attempt up to 32 s: attempt 1 waits 2 s, attempt 5 waits 32 s, and
            // attempt 6 (64 s) is capped to 32 s.
            var seconds = 2.0.pow(times.toDouble())
            if (seconds > 32.0) {
                seconds = 32.0
            }
            // Waits on the calling thread, then retries there with the failed response closed.
            Thread.sleep((seconds * 1000).toLong())
            response.close()
            response = chain.proceed(request)
        }
        return response.newBuilder().build()
    }
}
