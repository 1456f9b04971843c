/*
 * Connects to a Custom Tabs browser and opens pages. bindService binds once and reports through
 * ConnectionCallback. getSession creates a session from the connected client only when asked.
 * unbindService releases everything and should get the activity that bound. openCustomTab is
 * static and does not need the binding: it checks again for a Custom Tabs browser, then uses the
 * given fallback and then a plain view intent.
 */
package se.priratia.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Binds to the browser's Custom Tabs service and opens pages in a Custom Tab, falling back to a
 * plain browser intent when no browser offers Custom Tabs.
 */
public class CustomTabsHelper {

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    /**
     * Opens the page when no Custom Tabs browser is there.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * This is non-null only between onCustomTabsServiceConnected and a disconnect or unbind.
     */
    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    private ConnectionCallback connectionCallback;

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Without a Custom Tabs browser the callback is told at once, so the page opens through the
     * fallback.
     */
    public void bindService(Activity activity) {
        // A helper that is already connected does not bind a second time.
        if (client != null)
            return;

        // Passing null for the package list lets the library choose the default Custom Tabs
        // browser. The result is null when there is none.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (connectionCallback != null)
                connectionCallback.onCustomTabsConnected();
            return;
        }

        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // The browser is warmed up with no flags as soon as the client arrives.
                client.warmup(0L);
                if (connectionCallback != null)
                    connectionCallback.onCustomTabsConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // When the service dies, the client and session are dropped, so getSession returns
                // null until the helper binds again.
                client = null;
                session = null;
                if (connectionCallback != null)
                    connectionCallback.onCustomTabsDisconnected();
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindService(Activity activity) {
        // When the helper never bound, including when no browser was found, this does nothing.
        if (connection == null)
            return;
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

    /**
     * Null until the service is connected; a Custom Tab opens without a session then.
     */
    public CustomTabsSession getSession() {
        // The session is cached for the connected client and cleared whenever the client is gone.
        if (client == null)
            session = null;
        else if (session == null)
            session = client.newSession(null);
        return session;
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // The intent is launched exactly as the caller built it, with or without a session.
        if (CustomTabsClient.getPackageName(activity, null) != null) {
            customTabsIntent.launchUrl(activity, uri);
            return;
        }

        if (fallback != null) {
            fallback.openUri(activity, uri);
            return;
        }

        // Without a fallback, a plain ACTION_VIEW intent is tried.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
            // No browser at all: nothing can show the page.
        }
    }
}
