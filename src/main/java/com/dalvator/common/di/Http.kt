/*
 * Supplies the shared HTTP stack through Koin: one OkHttpClient singleton and a Retrofit singleton
 * built on it. The client has 30-second timeouts and a user-agent interceptor, and it adds a
 * logging interceptor only in debug builds. Its cookie jar keeps cookies in an in-memory map and
 * mirrors each merged list to KV. Retrofit gets the client with get(), so all API calls share
 * these settings and cookies.
 */
package com.dalvator.common.di

import com.dalvator.common.CommonConfig
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.common.platform.http.HttpLogInterceptor
import com.dalvator.common.platform.http.UAInterceptor
import com.dalvator.teacher.utils.DomainManager
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val koinHttpModule = module {
    single {
        OkHttpClient.Builder()
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .apply {
                // If creating or adding the user-agent interceptor throws, the error is ignored
                // and the client is built without it.
                try {
                    addInterceptor(UAInterceptor())
                }catch (e:Exception){}
                if (CommonConfig.isDebug){
                    addInterceptor(HttpLogInterceptor())
                }
                // This map is keyed by URL host and lives as long as the singleton client. Both
                // jar callbacks use the same instance.
                val cookieStore = mutableMapOf<String, List<Cookie>>()
                cookieJar(object : CookieJar {
                    override fun loadForRequest(url: HttpUrl): List<Cookie> {
                        return HttpCookiesManager.getLocalCookie(cookieStore)
                    }
                    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                        // This is a substring match, so any host containing this name qualifies.
                        // The host is resolved to an address for DomainManager, and lookup
                        // failures are skipped.
                        if (url.host.contains("www.tutorapp.example")) {
                            try {
                                val inetAddress = InetAddress.getByName(url.host)
                                val ipAddress = inetAddress.hostAddress
                                DomainManager.updateIpInfo(ipAddress)
                            } catch (e: Exception) {
                            }
                        }
                        // New cookies are merged into the host's list ahead of earlier ones, replacing
                        // those with the same name, domain and path, and expired ones are dropped. The
                        // list is also saved to KV so it outlives the process.
                        val merged = (cookies + cookieStore[url.host].orEmpty().filterNot { old ->
                            cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path }
                        }).filter { it.expiresAt > System.currentTimeMillis() }
                        cookieStore[url.host] = merged
                        // The KV entry is one key, so it holds only the list from the latest
                        // response, whichever host sent it.
                        KV.set("KEY_COOKIE_ENTITY", merged.toJson())
                        KV.set("KEY_COOKIE_URL_ENTITY", url.toJson())
                    }
                })
            }.build()
    }
    // get() resolves the OkHttpClient singleton above, so this module must be loaded with it.
    single {
        Retrofit.Builder()
            .client(get())
            .baseUrl("https://www.tutorapp.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
