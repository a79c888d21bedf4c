/*
 * Logs each OkHttp call as one text block: the request time, method, URL, headers and body,
 * followed by the response time, status code and body. The request part is written before the call
 * proceeds and the response part after it, and the finished block is passed once to LogUtil.json
 * under the tag "netLog". The bodies are read from copies, so the request that is sent and the
 * response returned to the caller can still be read. Any failure while reading a body is printed
 * and logged as "Empty!".
 */
package com.fenlazo.net.okHttpLog

import com.fenlazo.util.log.LogUtil
import com.blankj.utilcode.util.TimeUtils
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

class CustomLogInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val log = StringBuilder()
        generateRequestLog(request, log)
        // The request text is built before this call, so its timestamp shows when the call was
        // sent rather than when it finished.
        val response = chain.proceed(request)
        generateResponseLog(response, log)
        LogUtil.json("netLog", log.toString())
        return response
    }

    private fun generateResponseLog(response: Response?, requestLog: StringBuilder): StringBuilder {
        if (response == null) {
            return requestLog
        }
        requestLog.append("Response Time      \t\t-->：【")
            .append(TimeUtils.millis2String(System.currentTimeMillis()))
            .append("】\n")
            .append("Response Result   \t\t-->：【")
            .append(response.code).append(", response = ")
            .append(getResponseText(response))
        return requestLog
    }


    private fun generateRequestLog(request: Request?, log: StringBuilder): StringBuilder {
        if (request == null) {
            return log
        }
        val requestParams = getRequestParams(request)
        // 请求参数中含有 IsFile 时视为文件上传，不打印参数
        val printParams: Boolean = !requestParams.contains("IsFile")
        log.append("Request Time      \t\t-->：【")
            .append(TimeUtils.millis2String(System.currentTimeMillis()))
            .append("】\n")
            .append("Request Url       \t\t-->：【")
            .append(request.method).append("\t").append(request.url)
            .append("\n")
            .append("Request Header    \n========================================：\n")
            .append(getRequestHeaders(request))
            .append("========================================：\n")
            .append("Request Parameters\t\t-->: 【")
            .append(if (printParams) requestParams else "文件上传，不打印请求参数")
            .append("】\n")
        return log
    }

    private fun getRequestParams(request: Request): String {
        var requestParams: String? = null
        try {
            // A request with no body logs "Empty!".
            val body: RequestBody = request.body ?: return "Empty!"
            val buffer = Buffer()
            // The body is written into a separate buffer, so the logged text is a copy of what the
            // body produces.
            body.writeTo(buffer)
            var charset: Charset = Charset.forName("UTF-8")
            val contentType: MediaType? = body.contentType()
            if (contentType != null) {
                // This uses the content type's charset when one is declared and falls back to
                // UTF-8 when it is not.
                charset = contentType.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
            }
            requestParams = buffer.readString(charset)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A body that fails to read and an empty body both log as "Empty!".
        return if (requestParams.isNullOrEmpty()) "Empty!" else requestParams
    }

    private fun getRequestHeaders(request: Request): String {
        val headers = request.headers
        return if (headers.size > 0) headers.toString() else "Empty!"
    }

    private fun getResponseText(response: Response): String {
        try {
            val responseBody: ResponseBody? = response.body
            /* 获取response的body的字符串. */
            if (responseBody != null) {
                val source = responseBody.source()
                // Requesting Long.MAX_VALUE bytes makes okio load the whole body into the source's
                // buffer before it is read.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                val contentType: MediaType? = responseBody.contentType()
                var charset: Charset = Charset.forName("UTF-8")
                if (contentType != null) {
                    charset = contentType.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
                }
                // OkHttp returns -1 when the length is unknown. This test passes for that value,
                // so only a declared length of zero skips reading.
                if (responseBody.contentLength().toInt() != 0) {
                    // The buffer is cloned so that reading it here leaves the bytes in place for
                    // the caller that consumes the response.
                    return buffer.clone().readString(charset)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "Empty!"
    }
}
