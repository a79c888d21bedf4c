/*
 * Tests the network layer. OkHttpFactory clients add a set of common headers and write each
 * exchange to the "netLog" log. When a call fails, the client answers with code 666 and an empty
 * JSON body, and it accepts a retry interceptor. The test also covers ExceptionFactory's mapping
 * of exceptions to codes and BaseApiFactory building a Retrofit API from a BaseUrl annotation.
 * Real exchanges go to a JDK HttpServer on a free loopback port, which is stopped in a finally
 * block. offlineCall captures the request as the header interceptors left it, then fails it before
 * any socket is opened.
 */
package com.fenlazo.net

import com.fenlazo.BaseApp
import com.fenlazo.SpUtil
import com.fenlazo.TestBackend
import com.fenlazo.net.exception.ExceptionFactory
import com.fenlazo.net.widget.OkHttpFactory
import com.fenlazo.net.widget.RetryInterceptor
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.http.GET
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.time.ZonedDateTime
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /**
     * Carries the base URL that getApi must resolve relative paths against.
     */
    @BaseApiFactory.BaseUrl("https://api.example.test/v1/")
    interface PingApi {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    /**
     * Has no BaseUrl annotation, so getApi must refuse it.
     */
    interface NoUrlApi {
        @GET("ping")
        fun ping(): Call<ResponseBody>
    }

    /** A call whose network fails; returns the answer and the request as the common headers left it. */
    private fun offlineCall(): Pair<okhttp3.Response, Request> {
        // The custom interceptor records the request and throws. The client still returns a
        // response instead of throwing, so execute() returns normally.
        var sent: Request? = null
        val client = OkHttpFactory.create(customInterceptor = Interceptor {
            sent = it.request()
            throw IOException("offline")
        })
        // The interceptor sets sent before throwing, so it is non-null when execute returns.
        return client.newCall(Request.Builder().url("http://offline.invalid/").build()).execute() to sent!!
    }

    @Test
    fun clientSendsTheCommonHeadersAndLogsRequestAndResponse() {
        val seen = HashMap<String, String>()
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestHeaders.forEach { (name, values) -> seen[name.lowercase()] = values.joinToString() }
            val body = """{"ok":true}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val url = HttpUrl.Builder().scheme("http").host(server.address.address.hostAddress!!)
            .port(server.address.port).addPathSegment("score").build()
        val answer = try {
            OkHttpFactory.create(enableLog = true)
                .newCall(Request.Builder().url(url).post("""{"level":3}""".toRequestBody()).build())
                .execute().body!!.string()
        } finally {
            server.stop(0)
        }
        assertEquals("""{"ok":true}""", answer)
        // Only these names are compared, so any extra headers the client sends do not fail the
        // test.
        val expected = mapOf(
            "packagename" to "com.dravorio.fun.free.colorballsort", "appversion" to "1.0.0",
            "country" to "US", "language" to "en", "timezone" to TimeZone.getDefault().id,
            "devicetype" to "mobile", "userid" to BaseApp.mUserId, "performance" to "low",
            "content-type" to "application/json;charset=UTF-8"
        )
        assertEquals(expected, seen.filterKeys { it in expected })
        // The whole exchange is one log entry holding the method and URL, the user id, the request
        // body in 【】, and the status with the response body.
        val log = ShadowLog.getLogsForTag("netLog").single().msg
        for (part in listOf("POST\t$url", "userId: ${BaseApp.mUserId}", """【{"level":3}】""", """200, response = {"ok":true}""")) {
            assertTrue(part, log.contains(part))
        }
    }

    @Test
    fun dayHeaderCountsCalendarDaysSinceTheStoredInstallTime() {
        // The install time is three days before now, which gives day "3"; with no stored time the
        // header is "0".
        SpUtil.intance.putLong("user_installed_time", ZonedDateTime.now().minusDays(3).toInstant().toEpochMilli())
        assertEquals("3", offlineCall().second.header("day"))
        SpUtil.intance.remove("user_installed_time")
        assertEquals("0", offlineCall().second.header("day"))
    }

    @Test
    fun failedCallIsAnswered666WithAnEmptyJsonBody() {
        val answer = offlineCall().first
        assertEquals(666, answer.code)
        assertEquals("{}", answer.body!!.string())
    }

    @Test
    fun exceptionFactoryMapsEachFailureToItsCode() {
        // Wraps a 500 response with an empty body as a Retrofit HttpException.
        val http = HttpException(retrofit2.Response.error<Any>(500, "".toResponseBody()))
        val server = ExceptionFactory.ServerException(42, "quota")
        val failures = listOf(
            ConnectException(), SocketTimeoutException(), UnknownHostException(), http, JsonSyntaxException("x"),
            JSONException("x"), ParseException("x", 0), server, IllegalStateException("odd")
        )
        // Connect, timeout and unknown-host failures give 1002, and an HTTP error gives 1003.
        // Gson, org.json and java.text parse errors give 1001. A ServerException keeps its own
        // code, 42, and anything else gives 1000.
        assertEquals(listOf(1002, 1002, 1002, 1003, 1001, 1001, 1001, 42, 1000), failures.map { ExceptionFactory.create(it).code })
        val mapped = ExceptionFactory.create(server)
        // The server message is followed by ",null", and the ServerException itself is kept as the
        // cause.
        assertEquals("quota,null", mapped.msg)
        assertSame(server, mapped.cause)
        assertEquals("HTTP协议错误: 500,null", ExceptionFactory.create(http).msg)
    }

    @Test
    fun getApiAimsAtTheAnnotatedBaseUrlAndRefusesAnInterfaceWithout() {
        val factory = BaseApiFactory()
        assertEquals("https://api.example.test/v1/ping", factory.getApi(PingApi::class.java).ping().request().url.toString())
        // Without the annotation, getApi throws IllegalArgumentException rather than building an
        // API.
        assertThrows(IllegalArgumentException::class.java) { factory.getApi(NoUrlApi::class.java) }
    }

    @Test
    fun retryInterceptorWaitsThenRetriesEveryFailedRequestWithItsOwnCount() {
        var hits = 0
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val busy = ++hits % 2 == 1
            val body = (if (busy) "busy" else "ok").toByteArray()
            exchange.sendResponseHeaders(if (busy) 503 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val url = HttpUrl.Builder().scheme("http").host(server.address.address.hostAddress!!)
            .port(server.address.port).build()
        // Headers are turned off, so the RetryInterceptor is the only interceptor under test.
        val client = OkHttpFactory.create(customInterceptor = RetryInterceptor(1), enableHeader = false)
        try {
            repeat(2) {
                val started = System.currentTimeMillis()
                assertEquals("ok", client.newCall(Request.Builder().url(url).build()).execute().body!!.string())
                // Each request takes at least 2,000 ms, so the interceptor waits before retrying.
                // The second request also gets its retry, which shows the count is kept per
                // request rather than used up by the first.
                assertTrue(System.currentTimeMillis() - started >= 2_000)
            }
        } finally {
            server.stop(0)
        }
        // Two requests, each hitting the server twice, make 4.
        assertEquals(4, hits)
    }
}
