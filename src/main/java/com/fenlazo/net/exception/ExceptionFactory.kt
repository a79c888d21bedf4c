/*
 * Turns any Throwable from a request into an ApiException with a numeric code and a message, and
 * logs it. Network failures are checked first, then HTTP errors, then JSON or parse errors, then
 * server errors. Anything else is classed as unknown. Each message ends with the cause's message,
 * which becomes the text "null" when there is no cause.
 */
package com.fenlazo.net.exception

import android.util.Log
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

object ExceptionFactory {
    /**
     * The codes follow each other: UNKNOWN 1000, PARSE_ERROR 1001, NETWORK_ERROR 1002, HTTP_ERROR
     * 1003.
     */
    private const val UNKNOWN = 1000
    private const val PARSE_ERROR = UNKNOWN + 1
    private const val NETWORK_ERROR = PARSE_ERROR + 1
    private const val HTTP_ERROR = NETWORK_ERROR + 1

    fun create(throwable: Throwable): ApiException {
        // Taken from the cause, not from the throwable itself, so a throwable with no cause gives
        // null here.
        val msg = throwable.cause?.message
        val ex: ApiException = if (throwable is ConnectException
            || throwable is SocketTimeoutException || throwable is UnknownHostException
        ) {
            ApiException(throwable, NETWORK_ERROR, "网络连接错误 ,$msg")
        } else if (throwable is HttpException){
            throwable.printStackTrace()
            ApiException(throwable, HTTP_ERROR, "HTTP协议错误: ${throwable.code()},$msg")
        } else if (throwable is JsonParseException
            || throwable is JsonSyntaxException
            || throwable is JsonIOException
            || throwable is JSONException
            || throwable is ParseException
        ) {
            ApiException(throwable, PARSE_ERROR, "Json 解析错误,$msg")
        } else if (throwable is ServerException) {
            // A server error keeps its own code and message, so its code can match or overlap the
            // 1000 to 1003 values above.
            ApiException(throwable, throwable.code, throwable.msg + ",$msg")
        } else {
            ApiException(throwable, UNKNOWN, "未知错误 ${throwable.message},$msg")
        }
        Log.e(this.javaClass.name, ex.toString())
        return ex
    }

    /**
     * Carries a server-side error code and message. create maps it through unchanged.
     */
    class ServerException(val code: Int, val msg: String) : RuntimeException()
}
