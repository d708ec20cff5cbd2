// Stand-in for com.novoda.merlin.Merlin of Merlin (novoda, network-state watch): watches the system's default network
// through ConnectivityManager and tells registered listeners when the app binds, connects and disconnects.
package com.novoda.merlin

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Merlin private constructor(
    private val context: Context,
    private val endpoint: Endpoint?,
    private val validator: ResponseCodeValidator,
    private val connectableEnabled: Boolean,
    private val disconnectableEnabled: Boolean,
    private val bindableEnabled: Boolean
) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val connectables = mutableListOf<Connectable>()
    private val disconnectables = mutableListOf<Disconnectable>()
    private val bindables = mutableListOf<Bindable>()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var probeExecutor: ExecutorService? = null
    private var connected = false

    fun registerConnectable(connectable: Connectable) {
        check(connectableEnabled) { "withConnectableCallbacks() was not called on the builder" }
        if (!connectables.contains(connectable)) connectables.add(connectable)
    }

    fun registerDisconnectable(disconnectable: Disconnectable) {
        check(disconnectableEnabled) { "withDisconnectableCallbacks() was not called on the builder" }
        if (!disconnectables.contains(disconnectable)) disconnectables.add(disconnectable)
    }

    fun registerBindable(bindable: Bindable) {
        check(bindableEnabled) { "withBindableCallbacks() was not called on the builder" }
        if (!bindables.contains(bindable)) bindables.add(bindable)
    }

    fun clearConnectable(connectable: Connectable) {
        connectables.remove(connectable)
    }

    fun clearDisconnectable(disconnectable: Disconnectable) {
        disconnectables.remove(disconnectable)
    }

    /**
     * Starts watching (once) and tells every Bindable the network state at this moment; a second bind while bound
     * only repeats the onBind report.
     */
    fun bind() {
        // In this stub bind reads the network state and calls every Bindable at once, on the
        // caller's thread. Merlin itself binds a background service and reports onBind only after
        // that service has connected.
        connected = Endpoint.hasActiveNetwork(context)
        if (networkCallback == null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (manager != null) {
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        mainHandler.post { onNetworkChanged(true) }
                    }

                    override fun onLost(network: Network) {
                        mainHandler.post { onNetworkChanged(Endpoint.hasActiveNetwork(context)) }
                    }
                }
                manager.registerDefaultNetworkCallback(callback)
                networkCallback = callback
            }
        }
        val status = NetworkStatus(connected)
        for (bindable in bindables.toList()) {
            bindable.onBind(status)
        }
    }

    /** Stops watching and forgets every registered listener. */
    fun unbind() {
        val callback = networkCallback
        if (callback != null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            try {
                manager?.unregisterNetworkCallback(callback)
            } catch (e: IllegalArgumentException) {
                // already unregistered
            }
            networkCallback = null
        }
        probeExecutor?.shutdownNow()
        probeExecutor = null
        connectables.clear()
        disconnectables.clear()
        bindables.clear()
    }

    /**
     * A change to "connected" is reported as a connect when the endpoint (if any) answers a valid code, and as a
     * disconnect when it does not; a change to "no network" is a disconnect.
     */
    private fun onNetworkChanged(nowConnected: Boolean) {
        if (networkCallback == null || nowConnected == connected) {
            return
        }
        connected = nowConnected
        if (!nowConnected) {
            dispatchDisconnect()
            return
        }
        if (endpoint == null) {
            dispatchConnect()
            return
        }
        val executor = probeExecutor ?: Executors.newSingleThreadExecutor { r ->
            Thread(r, "merlin-endpoint-probe").apply { isDaemon = true }
        }.also { probeExecutor = it }
        executor.execute {
            val reachable = endpoint.probe(validator)
            mainHandler.post {
                if (networkCallback != null) {
                    if (reachable) dispatchConnect() else dispatchDisconnect()
                }
            }
        }
    }

    private fun dispatchConnect() {
        for (connectable in connectables.toList()) {
            connectable.onConnect()
        }
    }

    private fun dispatchDisconnect() {
        for (disconnectable in disconnectables.toList()) {
            disconnectable.onDisconnect()
        }
    }

    class Builder {
        /**
         * When no endpoint is set, this stub makes no HTTP probe and reports a connect straight
         * away, and its default validator accepts any 2xx code. Merlin by default pings a
         * captive-portal endpoint and expects a 204.
         */
        private var endpoint: Endpoint? = null
        private var validator: ResponseCodeValidator = Endpoint.DEFAULT_VALIDATOR
        private var connectable = false
        private var disconnectable = false
        private var bindable = false

        fun withEndpoint(endpoint: Endpoint): Builder {
            this.endpoint = endpoint
            return this
        }

        fun withResponseCodeValidator(validator: ResponseCodeValidator): Builder {
            this.validator = validator
            return this
        }

        fun withConnectableCallbacks(): Builder {
            connectable = true
            return this
        }

        fun withDisconnectableCallbacks(): Builder {
            disconnectable = true
            return this
        }

        fun withBindableCallbacks(): Builder {
            bindable = true
            return this
        }

        fun build(context: Context): Merlin =
            Merlin(context.applicationContext ?: context, endpoint, validator, connectable, disconnectable, bindable)
    }
}
