package com.dalvator.common.utils

import java.io.IOException
import java.net.InetAddress

object PingMaker {

    private const val TIMEOUT_MILLIS = 1000

    /**
     * Whether the host answers within one second (an ICMP echo where the system allows it, else a
     * TCP probe). A name that cannot be resolved counts as unreachable.
     */
    fun ping(ip: String): Boolean {
        return try {
            // Blocks for up to the timeout, plus any name lookup. An unresolvable name throws
            // UnknownHostException, an IOException.
            InetAddress.getByName(ip).isReachable(TIMEOUT_MILLIS)
        } catch (e: IOException) {
            false
        }
    }
}
