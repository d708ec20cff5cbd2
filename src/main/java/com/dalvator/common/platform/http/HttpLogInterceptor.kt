/*
 * Logs every request and response that passes through the OkHttp chain, without changing either.
 * Before proceeding it prints the URL, the headers and, for form-encoded bodies, the decoded
 * parameters. After proceeding it prints the status, the URL, a copy of the body and the headers,
 * then returns the response unchanged. Output goes through HttpLogger, so long bodies are split
 * across several log lines.
 */
package com.dalvator.common.platform.http

import android.text.TextUtils

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

class HttpLogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        /**
         * 获得请求信息，此处如有需要可以添加headers信息
         */
        val request = chain.request()
        /**
         * 打印请求信息
         */
        //  获取到request的body
        var originParams: String? = null
        val bodyRequest = request.body
        val mediaType = bodyRequest?.contentType()?.toString() ?: ""
        // This is an exact string match, so a content type that carries a charset parameter does
        // not match and params is logged as null. Other body types are never read.
        if (TextUtils.equals(mediaType, "application/x-www-form-urlencoded")) {
            bodyRequest?.let {
                val buffer = Buffer()
                    bodyRequest.writeTo(buffer)

                val charset = Charset.forName("UTF-8")
                originParams = buffer.readString(charset)

            }

        }
        HttpLogger.d("HQ_OKHTTP_REQUEST",
                "  \n"
                        + "--------------"
                        + "    发送请求     "
                        + "----------- " + "\nurl = " + request.url + " \nparams = " + originParams + " \nheader = " + request.headers + "=================End====================="
        )
        val response: Response = chain.proceed(request)
        // peekBody copies at most 1 MiB without consuming the real body, so downstream readers
        // still get the full stream.
        val body = response.peekBody(1024 * 1024.toLong())
        /**
         * 打印响应结果
         */

        HttpLogger.d("HQ_OKHTTP_RESPONSE",
                "  \n"
                        + "--------------"
                        + "    收到响应     "
                        + "----------- "
                        + "\nresponse code = " + response.code
                        + "\nurl = " + response.request.url + " \nbody = " + body.string() + " \nheader = " + response.headers + "  \n===================End===================="
        )

        return response
    }
}
