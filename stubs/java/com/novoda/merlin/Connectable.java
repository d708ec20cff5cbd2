// Stand-in for com.novoda.merlin.Connectable of Merlin (novoda, network-state watch): the listener for
// network Connect events, registered on a Merlin.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
