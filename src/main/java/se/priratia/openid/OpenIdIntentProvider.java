package se.priratia.openid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                serviceConfiguration.buildUpon().appendEncodedPath("connect/authorize").build(),
                serviceConfiguration.buildUpon().appendEncodedPath("connect/token").build());
        authRequest = new AuthorizationRequest.Builder(configuration, clientId, ResponseTypeValues.CODE,
                Uri.parse(resources.getString(R.string.openid_redirect_uri)))
                .setScope("openid")
                .build();
        authService = new AuthorizationService(activity);
        // The caller is told once this provider is in place, after the constructor has returned.
        new Handler(Looper.getMainLooper()).post(callback::onBrowserReady);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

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
