/*
 * Builds OkHttp clients that use one timeout, in seconds, for read, write and connect, then adds
 * interceptors in a fixed order: common device headers, an optional caller interceptor, then an
 * optional log interceptor. The lazy client is built on first access with all defaults, so it
 * sends the headers but has no custom or log interceptor. Header values are gathered once per
 * create call, so later changes to the stored values never reach a client that is already built.
 */
package com.fenlazo.net.widget

import android.content.Context

import com.fenlazo.AppUtil
import com.fenlazo.BaseManager
import com.fenlazo.DateUtils
import com.fenlazo.DevicesUtil
import com.fenlazo.SpUtil
import com.fenlazo.net.okHttpLog.CustomLogInterceptor

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

object OkHttpFactory {
    val client: OkHttpClient by lazy {
       create()
    }

    fun create(
        customInterceptor: Interceptor? = null,
        enableLog: Boolean = false,
        tag: String = "http",
        timeout: Long = 5,
        retryTimes: Long = 3,
        enableHeader: Boolean = true
    ): OkHttpClient {
        // Application interceptors run in the order they are added, so the custom and log
        // interceptors see requests that already carry the common headers.
        OkHttpClient.Builder().apply {
            readTimeout(timeout, TimeUnit.SECONDS)
            writeTimeout(timeout, TimeUnit.SECONDS)
            connectTimeout(timeout, TimeUnit.SECONDS)
            // add headers
            if (enableHeader) {
                addInterceptor(RequestInterceptor(getCommonRequestHeaders(BaseManager.getContext())))
            }
            // add custom interceptor
            if (null != customInterceptor) {
                addInterceptor(customInterceptor)
            }
            if (enableLog) {
                addInterceptor(CustomLogInterceptor())
            }
            return build()
        }
    }

    private fun getCommonRequestHeaders(context: Context): HashMap<String, String> {
        val deviceType = if (DevicesUtil.isTablet) "tablet" else "mobile"
        return HashMap<String, String>().apply {
            val now = System.currentTimeMillis()
            // When no install time is stored, this falls back to the current time, so the day
            // header counts from this moment.
            val installedTime = SpUtil.intance.getLong("user_installed_time", now)
            val userIdMD5 = SpUtil.intance.getString("uuid")

            put("packageName", context.packageName)
            put("appVersion", AppUtil.getAppVersionName(context))
            put("country", DevicesUtil.getDeviceCountryCode(context))
            put("language", DevicesUtil.getLanguageSystem())
            put("timezone", TimeZone.getDefault().id)
            put("day", DateUtils.differentDays(installedTime, now).toString())
            put("deviceType", deviceType)
            put("userId", userIdMD5)
            put("performance", AppUtil.checkMemoryLevel(context))
        }
    }
}
