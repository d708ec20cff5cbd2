// Stand-in for com.novoda.merlin.Bindable of Merlin (novoda, network-state watch): the listener told, when a Merlin is
// bound, whether a network was there at that moment.
package com.novoda.merlin;

public interface Bindable {
    void onBind(NetworkStatus networkStatus);
}
