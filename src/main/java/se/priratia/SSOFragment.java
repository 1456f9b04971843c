/*
 * Runs a server-side single sign-on login inside a WebView and passes the resulting SAML response
 * to a shared view model. onCreate reads the company code from the arguments, and onViewCreated
 * configures the WebView, clears cookies and loads the start URL that buildSamlUrl builds. The
 * WebViewClient watches page loads. When a page on the API base host ends in saml/assertion, it
 * sets samlAssertionPageLoaded and runs page JavaScript that calls back into
 * SAMLJavascriptInterface, which parses the JSON, stores it in AuthorizationViewModel and
 * navigates up. Links with certain non-web schemes open other apps through intents, and
 * checkSSOAvailable separately probes the same start URL.
 */
package se.priratia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import se.priratia.fragments.management.BaseFragment;
import se.priratia.listeners.OnSSOAvailable;
import se.priratia.mobilomsorg.R;
import se.priratia.model.SAMLResponseEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.JSONUtil;
import se.priratia.viewmodels.AuthorizationViewModel;

public class SSOFragment extends BaseFragment {
    private String companyCode;
    private Bundle args;
    private WebView webView;
    private ImageView returnButton;
    private ProgressBar progressBar2;
    /**
     * When true, onResume leaves the screen by calling goBack.
     */
    boolean submitOnResume;
    /**
     * True only between the assertion page finishing and the bridge taking its one response. It is
     * volatile because the UI thread writes it in the WebViewClient, while the JavaScript bridge
     * reads and clears it on a WebView background thread.
     */
    private volatile boolean samlAssertionPageLoaded;

    private AuthorizationViewModel authorizationViewModel;

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing the flag at every page start means a flag left over from an earlier
            // assertion page cannot let a later page deliver a response.
            samlAssertionPageLoaded = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // hostAndPath stays empty and onBaseHost stays false if either URL fails to parse, so
            // the assertion branch is skipped.
            String hostAndPath = "";
            boolean onBaseHost = false;
            try {
                URL url1 = new URL(url);
                hostAndPath = url1.getHost() + url1.getPath();
                String baseHost = new URL(RequestUtil.getInstance().getBaseUrl()).getHost();
                onBaseHost = url1.getHost().equalsIgnoreCase(baseHost);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Log.d("WebView", hostAndPath);

            if (onBaseHost && hostAndPath.endsWith("saml/assertion")) {
                // The flag is set before the script is injected so that the bridge accepts the
                // callback; getSAMLResponse must be defined by the loaded page.
                samlAssertionPageLoaded = true;
                view.loadUrl("javascript:(function(){android.onSAMLResponse(getSAMLResponse());})()");
            }

            // Hides the spinner that is shown when an external app is launched, on every finished
            // page.
            progressBar2.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            if (url.startsWith("http") || url.startsWith("https")) {

                if (url.startsWith("idappen")) {
                    return true;
                }
                return false;
            }

            //BankId
            if (url.startsWith("bankid")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Launched through the result launcher, whose result is only logged. If no app
                    // handles the URL, a toast is shown and the page stays as it is.
                    activityLauncher.launch(intent);
                } catch (ActivityNotFoundException exception) {
                    showToast(getString(R.string.bankid_app_not_installed));
                    exception.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("frejaeid")) {
                // The spinner stays visible until the next page finishes loading.
                progressBar2.setVisibility(View.VISIBLE);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activityLauncher.launch(intent);
                } catch (ActivityNotFoundException exception) {
                    showToast(getString(R.string.frejaeid_app_not_installed));
                    try {
                        // If no app handles the scheme, this tries the store app's details page
                        // first and then the store's web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.verisec.mobile.frejaeid")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.verisec.mobile.frejaeid")));
                    }
                }
                return true;
            }

            if (url.startsWith("idappen")) {
                progressBar2.setVisibility(View.VISIBLE);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // Started with NEW_TASK through startActivity rather than the launcher, so no
                    // result comes back to this fragment.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.svensk.sveid.idappen")));
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=se.svensk.sveid.idappen")));
                    }
                }
                return true;
            }

            if (url.startsWith("sveid2fa")) {
                progressBar2.setVisibility(View.VISIBLE);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.svensk.sveid2fa")));
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=se.svensk.sveid2fa")));
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

    };

    /**
     * Created at construction because the result API needs registration before the fragment
     * starts.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.d("AppLaunch", "Result: " + result.toString());
    });

    /***
     * Statisk metod för att kontrollera om SSO finns tillgängligt
     * @param companyCode company code to check
     * @param listener receives the result of the check
     */
    public static void checkSSOAvailable(final String companyCode, final OnSSOAvailable listener) {
        // The request runs off the main thread, and the listener is called from onPostExecute on
        // the main thread. Any exception yields null, which maps to onNetworkError. Codes 200–399
        // count as available: for example, 302 calls onSsoAvailable and 404 calls onSsoUnavailable.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                Integer responseCode = null;

                try {
                    URL url = new URL(buildSamlUrl(companyCode));
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.connect();
                    // HttpURLConnection follows same-protocol redirects by default, so this code
                    // may come from the redirect target rather than the start URL.
                    responseCode = con.getResponseCode();
                } catch (Exception e) {
                    //Lyckades ej kontrollera, fall through
                    return null;
                }

                return responseCode;
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                if (responseCode == null) {
                    listener.onNetworkError();
                } else if (responseCode >= 200 && responseCode < 400) {
                    listener.onSsoAvailable();
                } else {
                    listener.onSsoUnavailable();
                }
            }
        }.execute();
    }

    /***
     * Bygg url för SSO på servern.
     */
    public static String buildSamlUrl(String companyCode) {
        String host = RequestUtil.getInstance().getBaseUrl();
        String path = "saml/start?companyCode=" + companyCode;
        path += "&keepNfcTagAndPin=true&fromApp=true";
        return host + path;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views, settings and the bridge are set up before loadSSOPage, which needs webView to be
        // assigned.
        webView = view.findViewById(R.id.webView);
        returnButton = view.findViewById(R.id.ivReturn);
        progressBar2 = view.findViewById(R.id.pb_circular);

        WebSettings ws = webView.getSettings();
        // JavaScript must be enabled for the injected script and the bridge call to run.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);

        CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        // Cookies are cleared before loading, so each login starts without a session left over
        // from an earlier one.
        cookieManager.removeAllCookie();

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("WebView", cm.message());
                // Returning true marks the console message as handled once it is logged.
                return true;
            }
        });

        // The name "android" must match the object that the script injected in onPageFinished
        // calls.
        webView.addJavascriptInterface(new SAMLJavascriptInterface(), "android");

        returnButton.setOnClickListener(v -> navigateBack());

        // Uses the code read in onCreate. With no arguments it is null, and the URL then contains
        // "null".
        loadSSOPage(companyCode);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here because onCreate runs before onViewCreated, which uses
        // companyCode.
        if (getArguments() != null) {
            args = getArguments();
            companyCode = args.getString("companyCode");
        }

        // Scoped to the activity, so other fragments of the same activity can read the response
        // stored here.
        authorizationViewModel = new ViewModelProvider(requireActivity()).get(AuthorizationViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso, container, false);
    }

    /**
     * Stores the code and builds the start URL. It must be called only after onViewCreated has
     * assigned webView.
     */
    public void loadSSOPage(String companyCode) {
        this.companyCode = companyCode;
        String url = buildSamlUrl(companyCode);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (submitOnResume) {
            goBack();
        }
    }

    /**
     * Exposed to page JavaScript as "android". Its method runs on a WebView background thread, not
     * the UI thread.
     */
    class SAMLJavascriptInterface {
        @JavascriptInterface
        public void onSAMLResponse(String samlResponseJson) {
            // The flag is checked and then cleared, so only one response is taken per assertion
            // page load; repeated or early calls are ignored.
            if (!samlAssertionPageLoaded)
                return;
            samlAssertionPageLoaded = false;

            SAMLResponseEntity samlResponseEntity = null;
            // On invalid JSON the entity stays null, and null is still stored in the view model.
            try {
                samlResponseEntity = JSONUtil.getInstance().getGson().fromJson(samlResponseJson, SAMLResponseEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            authorizationViewModel.setSamlResponse(samlResponseEntity);
            // Navigation has to run on the UI thread, so it is posted with runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Navigation.findNavController(getActivity(), R.id.fNavHostFragment).navigateUp();
                }
            });

            // Cookies are cleared again once the response has been taken.
            CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }
}
