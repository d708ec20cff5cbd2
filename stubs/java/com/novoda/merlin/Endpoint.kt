// Stand-in for com.novoda.merlin.Endpoint of Merlin (novoda, network-state watch): the URL probed to tell whether a
// connected network really reaches the internet, and the probe itself.
package com.novoda.merlin

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class Endpoint private constructor(private val url: String) {

    /**
     * One HTTP GET of the URL with short timeouts, on the caller's thread. Any I/O failure (unknown host, refused,
     * timeout) counts as no access; otherwise the validator judges the status code.
     */
    internal fun probe(validator: ResponseCodeValidator): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.requestMethod = "GET"
            validator.isResponseCodeValid(connection.responseCode)
        } catch (e: IOException) {
            false
        } catch (e: RuntimeException) {
            false
        } finally {
            connection?.disconnect()
        }
    }

    override fun toString(): String = url

    companion object {
        private const val TIMEOUT_MS = 2000

        @JvmStatic
        fun from(url: String): Endpoint = Endpoint(url)

        @Suppress("DEPRECATION")
        internal fun hasActiveNetwork(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
            return manager.activeNetworkInfo?.isConnected == true
        }

        internal val DEFAULT_VALIDATOR = ResponseCodeValidator { it in 200..299 }
    }
}
