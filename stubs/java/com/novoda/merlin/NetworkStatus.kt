// Stand-in for com.novoda.merlin.NetworkStatus of Merlin (novoda, network-state watch): the network state handed to
// Bindable.onBind.
package com.novoda.merlin

class NetworkStatus internal constructor(val isAvailable: Boolean)
