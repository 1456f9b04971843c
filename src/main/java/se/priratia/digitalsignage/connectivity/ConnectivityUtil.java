/*
 * Keeps one process-wide instance that answers two questions. The first is whether the system
 * reports an active, connected network. The second is whether the latest response code given to
 * checkResponseCode showed the server was reachable.
 */
package se.priratia.digitalsignage.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;

import se.priratia.MainApp;

/**
 * Tells whether requests can reach the server: the device has a network (isConnected) and the
 * last answered request did not fail for want of a connection (hasInternetAccess).
 */
public class ConnectivityUtil {

    private static ConnectivityUtil instance;

    /**
     * Starts true so requests are tried before any result is known; volatile so a value written on
     * one thread is seen by readers on others.
     */
    private volatile boolean internetAccess = true;

    private ConnectivityUtil() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ConnectivityUtil getInstance() {
        if (instance == null)
            instance = new ConnectivityUtil();

        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean hasInternetAccess() {
        return internetAccess;
    }

    /**
     * Notes the outcome of a request. HttpExecutor reports a request that could not connect as
     * 408; that means offline (false). Any other code means the server was reached.
     */
    public boolean checkResponseCode(int responseCode) {
        // For example, 200 or 500 gives true and 408 gives false; the flag keeps that value until
        // the next call.
        internetAccess = responseCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        return internetAccess;
    }
}
