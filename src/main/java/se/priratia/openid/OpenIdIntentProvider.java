/*
 * Sets up an AppAuth authorization request and service for one activity. The constructor derives
 * the authorize and token endpoints from the base address, builds the code-flow request with the
 * redirect URI from resources, and ties the service's lifetime to the activity. After that,
 * getAuthIntent gives the intent to launch, and getCodeVerifier and getRedirectUri give the values
 * needed later for the token exchange. The single-thread executor is only handed out, for callers'
 * background work.
 */
package se.priratia.openid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.priratia.mobilomsorg.R;

/**
 * Builds the OpenID Connect (BankID) authorization request for the identity service at the given
 * address, with PKCE, and the intent that opens it in the browser.
 */
public class OpenIdIntentProvider {

    public interface BrowserReadyCallback {
        void onBrowserReady();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AuthorizationService authService;
    private final AuthorizationRequest authRequest;

    public OpenIdIntentProvider(Activity activity, Resources resources, Uri serviceConfiguration, String clientId,
                                BrowserReadyCallback callback) {
        // appendEncodedPath adds the segments without encoding them: a base path /idp gives
        // /idp/connect/authorize and /idp/connect/token.
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                serviceConfiguration.buildUpon().appendEncodedPath("connect/authorize").build(),
                serviceConfiguration.buildUpon().appendEncodedPath("connect/token").build());
        // The AppAuth builder generates a PKCE code verifier and challenge by default, which is
        // where getCodeVerifier's value comes from.
        authRequest = new AuthorizationRequest.Builder(configuration, clientId, ResponseTypeValues.CODE,
                Uri.parse(resources.getString(R.string.openid_redirect_uri)))
                .setScope("openid")
                .build();
        authService = new AuthorizationService(activity);
        // Registered before the intent can be launched, so the service is disposed whenever this
        // activity is destroyed.
        disposeOnDestroy(activity);
        // The caller is told once this provider is in place, after the constructor has returned.
        new Handler(Looper.getMainLooper()).post(callback::onBrowserReady);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Watches every activity of the application but acts only on this one, matched by identity;
     * when it is destroyed, the callback disposes the service and unregisters itself.
     */
    private void disposeOnDestroy(final Activity activity) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    authService.dispose();
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * Each call builds an intent for the same request object, so every launch uses the same code
     * verifier and state.
     */
    public Intent getAuthIntent() {
        return authService.getAuthorizationRequestIntent(authRequest);
    }

    public String getCodeVerifier() {
        return authRequest.codeVerifier;
    }

    public String getRedirectUri() {
        return authRequest.redirectUri.toString();
    }
}
