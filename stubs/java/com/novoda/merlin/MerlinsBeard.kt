// Stand-in for com.novoda.merlin.MerlinsBeard of Merlin (novoda, network-state watch): answers on demand whether the
// device has a network and whether that network reaches the configured endpoint.
package com.novoda.merlin

import android.content.Context

class MerlinsBeard private constructor(
    private val context: Context,
    private val endpoint: Endpoint?,
    private val validator: ResponseCodeValidator
) {

    fun isConnected(): Boolean = Endpoint.hasActiveNetwork(context)

    /**
     * Blocking: with no active network the answer is false at once; otherwise the endpoint is probed over HTTP
     * (without an endpoint, an active network is taken as access). Call it off the main thread.
     */
    fun hasInternetAccess(): Boolean {
        if (!isConnected()) {
            return false
        }
        return endpoint?.probe(validator) ?: true
    }

    class Builder {
        private var endpoint: Endpoint? = null
        private var validator: ResponseCodeValidator = Endpoint.DEFAULT_VALIDATOR

        fun withEndpoint(endpoint: Endpoint): Builder {
            this.endpoint = endpoint
            return this
        }

        fun withResponseCodeValidator(validator: ResponseCodeValidator): Builder {
            this.validator = validator
            return this
        }

        fun build(context: Context): MerlinsBeard = MerlinsBeard(context.applicationContext ?: context, endpoint, validator)
    }
}
