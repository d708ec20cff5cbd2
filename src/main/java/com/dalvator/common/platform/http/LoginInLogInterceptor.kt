/*
 * Logs the request line and the full response body, but only for the login-check and
 * verification-code endpoints, which are matched by a substring of the URL. A failure during
 * proceed is logged and rethrown unchanged. The response body is fully buffered and read through a
 * clone of that buffer, so the caller can still consume the returned response normally.
 */
package com.dalvator.common.platform.http

import com.dalvator.common.utils.Logger

import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response


class LoginInLogInterceptor : Interceptor {

    override fun intercept(chain:Interceptor.Chain):Response {

        val request:Request = chain.request()
        // Only login and verification-code calls are logged here. Every other request passes
        // straight through.
        if (request.url.toString().contains("user/loginCheck") or request.url.toString().contains("user/sendVerificationCode")) {
            Logger.d("发送请求:${request.method}\nurl：" + request.url)
            lateinit var response:Response

            try {
                response = chain.proceed(request)

            } catch (e:Exception) {
                Logger.d("<-- HTTP FAILED: $e")
                throw e
            }
            val responseBody = response.body


            val source = responseBody?.source()
            // Requesting Long.MAX_VALUE bytes makes the source buffer the entire body, however
            // large, before it is logged.
            source?.request(java.lang.Long.MAX_VALUE)
            val buffer = source?.buffer

            // UTF-8 is the fallback when the content type names no charset or names an unsupported
            // one.
            var responseCharset = Charset.forName("UTF-8")
            var contentType = responseBody?.contentType()
            if (contentType != null) {
                try {
                    responseCharset = contentType.charset(responseCharset)
                } catch (e:UnsupportedCharsetException) {
                    e.printStackTrace()
                }
            }

            // Reading the clone leaves the original buffer intact for downstream readers.
            val clone = buffer?.clone()
            val responseStr = clone?.readString(responseCharset)

            Logger.d("收到响应" + response.code + " message:" + response.message + "\n请求url：" + response.request.url + "\n响应body：" + responseStr)


            return response

        } else {
            return chain.proceed(request)
        }
    }
}
