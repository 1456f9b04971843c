/*
 * Told on every connectivity broadcast whether the device has a network.
 */
package se.priratia.digitalsignage.listeners;

public interface OnInternetConnectivityChangeListener {
    void onConnected();

    void onDisconnected();
}
