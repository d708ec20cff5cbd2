// Stand-in for com.novoda.merlin.Disconnectable of Merlin (novoda, network-state watch): the listener for
// network Disconnect events, registered on a Merlin.
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}
