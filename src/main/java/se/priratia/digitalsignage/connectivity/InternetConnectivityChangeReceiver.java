/*
 * On every broadcast it receives, checks the active network and calls exactly one of the
 * listener's two methods, even when the state has not changed since the last broadcast.
 */
package se.priratia.digitalsignage.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.priratia.digitalsignage.listeners.OnInternetConnectivityChangeListener;

/**
 * Tells its listener whether the device is online each time the connectivity changes.
 */
public class InternetConnectivityChangeReceiver extends BroadcastReceiver {

    private final OnInternetConnectivityChangeListener listener;

    public InternetConnectivityChangeReceiver(OnInternetConnectivityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network is handled the same as a network that is not connected.
        if (info != null && info.isConnected())
            listener.onConnected();
        else
            listener.onDisconnected();
    }
}
