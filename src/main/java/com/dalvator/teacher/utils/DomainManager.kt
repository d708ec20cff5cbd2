/*
 * Tracks a current server domain and IP. Both start from built-in constants, are replaced by
 * values saved in KV when the load functions run, and are persisted by the update functions.
 * getAvailableUrl uses the current domain to rewrite URLs aimed at the built-in domain.
 */
package com.dalvator.teacher.utils

import com.dalvator.common.extensions.KV

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object DomainManager {
    private const val KEY_SERVER_DOMAIN = "server_domain"
    private const val KEY_SERVER_IP = "server_ip"
    const val SERVER_DOMAIN = "www.school-server.example"
    private const val SERVER_IP = "203.0.113.10"

    private var domain = SERVER_DOMAIN
    private var ip = SERVER_IP

    fun getDefaultDomain(): String = domain

    fun getDefaultIp(): String = ip

    fun loadLocalDomain() {
        val localDomain = KV.get(KEY_SERVER_DOMAIN, SERVER_DOMAIN)
        // A stored value equal to the built-in one leaves the current domain untouched.
        if (localDomain != SERVER_DOMAIN){
            domain = localDomain
        }
    }

    fun loadLocalIp(){
        val localIp = KV.get(KEY_SERVER_IP, SERVER_IP)
        if (localIp != SERVER_IP){
            ip = localIp
        }
    }

    fun updateDomainInfo(host: String){
        KV.set(KEY_SERVER_DOMAIN, host)
        domain = host
    }

    fun updateIpInfo(value: String){
        // Unchanged values skip the KV write, while updateDomainInfo always writes.
        if (ip != value) {
            KV.set(KEY_SERVER_IP, value)
            ip = value
        }
    }

    fun shouldReplaceDomainToIp(host: String): Boolean{
        // Matches by substring, so any host containing the built-in domain counts.
        return (host.contains(SERVER_DOMAIN) && getDefaultDomain() != SERVER_DOMAIN)
    }

    fun getAvailableUrl(srcUrl: String?): String?{
        if (srcUrl == null) return null
        // Null input gives null, and text that isn't an HTTP(S) URL comes back unchanged.
        val url = srcUrl.toHttpUrlOrNull() ?: return srcUrl
        var newUrl = srcUrl
        if (shouldReplaceDomainToIp(url.host)){
            try {
                // Only the host changes; scheme, port, path and query are kept.
                newUrl = url.newBuilder().host(getDefaultDomain()).build().toString()
            }catch (e: Exception){
                // keep the original url if the host can't be replaced
            }
        }

        return newUrl
    }
}
