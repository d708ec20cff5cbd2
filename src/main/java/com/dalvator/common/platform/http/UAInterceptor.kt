/*
 * Stamps every outgoing request with a User-Agent built from an OS tag, the app type and the
 * device description. Requests aimed at the main production host are redirected to whatever
 * default domain DomainManager currently reports. If rewriting the URL throws, the original URL is
 * kept.
 */
package com.dalvator.common.platform.http

import com.dalvator.common.CommonConfig
import com.dalvator.common.core.base.DeviceInfo
import com.dalvator.teacher.utils.DomainManager

import okhttp3.Interceptor
import okhttp3.Response

class UAInterceptor : Interceptor {

    override fun intercept(chain:Interceptor.Chain):Response {
        val ua = StringBuilder()
        ua.append("os/android ")
        ua.append(CommonConfig.getAppType() + " ")
        ua.append(DeviceInfo.description)

        val request = chain.request()
        var destHttpUrl = request.url
        try {
            val destUrlBuilder = request.url.newBuilder()
            // The host check is a substring match. Nothing changes when the default domain already
            // equals the main host.
            if (request.url.host.contains("www.edu-platform.example") && DomainManager.getDefaultDomain() != "www.edu-platform.example") {
                //替换为当前默认域名
                destUrlBuilder.host(DomainManager.getDefaultDomain())
            }
            destHttpUrl = destUrlBuilder.build()
        } catch (e:Exception) {
            // the request goes out to its own URL
        }
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.url(destHttpUrl)
        // addHeader appends instead of replacing, so any existing User-Agent header stays
        // alongside this one.
        return chain.proceed(requestBuilder.addHeader("User-Agent", ua.toString()).build())

    }
}
