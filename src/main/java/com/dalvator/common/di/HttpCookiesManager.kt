/*
 * Picks cookies from a store keyed by host, falling back to a list saved as JSON under
 * KEY_COOKIE_ENTITY.
 */
package com.dalvator.common.di

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.utils.DomainManager

import okhttp3.Cookie

object HttpCookiesManager {
    const val KEY_COOKIE_ENTITY = "KEY_COOKIE_ENTITY"

    const val KEY_COOKIE_URL_ENTITY = "KEY_COOKIE_URL_ENTITY"
    private val gson = Gson()

    /**
     * Parsed once on first use, so later writes under that key are not seen here.
     */
    private val defaultCookie: List<Cookie>? by lazy {
        val type = object : TypeToken<List<Cookie>>() { }.type
        val s = KV.get(KEY_COOKIE_ENTITY, "[]")
        return@lazy gson.fromJson<ArrayList<Cookie>>(s, type)
    }

    /**
     * The default domain's entry wins over the IP entry.
     */
    fun getLocalCookie(cookieStore: Map<String, List<Cookie>>): List<Cookie> {
        return cookieStore[DomainManager.getDefaultDomain()]
            ?: cookieStore[DomainManager.getDefaultIp()]
            ?: defaultCookie
            ?: emptyList()
    }
    /**
     * Re-reads storage on every call and returns only the first cookie's value, or an empty string
     * if none are stored.
     */
    fun getH5Cookie():String{
        val type = object : TypeToken<List<Cookie>>() { }.type
        val s = KV.get(KEY_COOKIE_ENTITY, "[]")
        val defaultCookie = gson.fromJson<ArrayList<Cookie>>(s, type)
        if(defaultCookie.size >0){
            return defaultCookie[0].value
        }
        return ""
    }
}
