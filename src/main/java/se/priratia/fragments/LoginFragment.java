package se.priratia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

import se.priratia.BuildConfig;
import se.priratia.MainApp;
import se.priratia.SSOFragment;
import se.priratia.bankid.BankIDService;
import se.priratia.bankid.entity.BankIDResponseEntity;
import se.priratia.customtabs.CustomTabsHelper;
import se.priratia.digitalsignage.requests.AsyncRequestUtil;
import se.priratia.entities.ConfigEntity;
import se.priratia.entities.LogMobileEntity;
import se.priratia.entities.MagnetoSettingsEntity;
import se.priratia.entities.PublicConfigsEntity;
import se.priratia.entities.SettingsEntity;
import se.priratia.entities.UserEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.management.BaseFragmentLogic;
import se.priratia.listeners.DrawerLockListener;
import se.priratia.listeners.HasStoreUpdateListener;
import se.priratia.listeners.OnBankIDAvailable;
import se.priratia.listeners.OnSSOAvailable;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.model.SAMLResponseEntity;
import se.priratia.openid.OpenIdIntentProvider;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.DESCryptoUtil;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.AuthorizationViewModel;

public class LoginFragment extends BaseFragment implements CustomTabsHelper.ConnectionCallback {

    /**
     * Obtained in onCreate from the activity's ViewModelProvider, so it is shared with anything
     * else using the same activity and outlives this fragment's view; the observers registered in
     * onViewCreated read its step, message, SAML and BankID values.
     */
    AuthorizationViewModel authViewModel;
    /**
     * Built anew for every BankID attempt by initOpenIdProvider; onActivityResult reads its code
     * verifier and redirect URI, so it must still be the instance that produced the authorization
     * intent started with request code 1337.
     */
    OpenIdIntentProvider openIdProvider;
    private LogInFragmentLogic logic;
    private RequestUtil requestUtil;
    /**
     * Created together with openIdProvider in initOpenIdProvider and sharing its executor; it
     * stays null until a BankID attempt reaches that method.
     */
    private BankIDService bankIdService ;
    /**
     * Created by startSsoLogin and unbound in onPause; its session is needed by
     * openLoginInBrowser, which only runs after onCustomTabsConnected.
     */
    private CustomTabsHelper customTabsHelper = null;
    /**
     * Kept in fields when registered in onViewCreated; both observers are tied to the view
     * lifecycle owner, so they stop with the view.
     */
    private Observer<String> tokenObserver;
    private Observer<SAMLResponseEntity> samlObserver;

    private TextInputLayout companyCodeLayout = null;
    private TextInputEditText companyCodeInput = null;
    private TextInputEditText usernameInput = null;
    private TextInputEditText passwordInput = null;
    private Button loginButton = null;
    private Button ssoLoginButton = null;
    private Button bankIdLoginButton = null;
    private TextView tvMode = null;
    private TextView tvApi = null;
    private TextView tvVersion = null;
    private TextView uniqueIdTv = null;
    private TextView tvPrivacyPolicy;
    private RelativeLayout rlLoginLayout = null;
    private RadioGroup rgMode = null;
    private RadioButton rbDev = null;
    private RadioButton rbStage = null;
    private RadioButton rbFeature = null;
    private AppUpdateManager appUpdateManager;
    /**
     * Holds the update offer between promptAppUpdate and the user's answer in retryListener;
     * startAppUpdate and a negative answer both set it back to null.
     */
    private AppUpdateInfo pendingUpdateInfo;
    // The update flow starts from the app's activity: the answer may come after login has left its screen.
    private Activity updateActivity;
    /**
     * Set by completeLogin and reused by onActivityResult, so returning from an update flow with a
     * result other than RESULT_OK checks the store again with the same decision rule.
     */
    private HasStoreUpdateListener storeUpdateListener;

    private JSONUtil jsonUtil = JSONUtil.getInstance();
    /**
     * The company code last saved in preferences; activeCompanyCode below is the code used by the
     * login attempt that is in progress.
     */
    private String companyCode;
    private String activeCompanyCode;
    private String username;
    private String password;
    /**
     * Written only by onBankIdResult and onSamlResult and passed as the last argument of logIn in
     * performOnlineLogin.
     */
    private String authToken;
    /**
     * Empty for a typed username; handleNewIntent sets it from an NFC tag ID. A non-empty value
     * makes completeLogin and onRequestResult store and check offline credentials with double
     * hashing and samlResponse as the password; performOnlineLogin clears it.
     */
    private String externalUserId = "";
    /**
     * Filled by the message observer before performSamlLogin and cleared by performOnlineLogin;
     * with a non-empty externalUserId it serves as the offline password.
     */
    private String samlResponse = "";
    /**
     * Upper-case mode name such as "DEV" or "STAGE", read from the "apiSelected" preference or
     * from the label of the checked radio button, and mapped by applyApiMode.
     */
    private String selectedApiMode;
    /**
     * Set true by startExternalLogin and reset to false after a login result is validated or in
     * onResume; validateLogin2 receives it as hasLoggedInWithRfid.
     */
    private boolean isExternalLogin;

    /**
     * The logic object is an inner class instance, so it reaches this fragment's fields and views
     * directly; RequestUtil is a shared singleton.
     */
    public LoginFragment() {
        this.logic = new LogInFragmentLogic();
        this.requestUtil = RequestUtil.getInstance();
    }

    /**
     * Checks SSO support for the company first. When it is supported, the company URL is looked up
     * and public configs are requested with code 2, which routes applyPublicConfigs to the SSO
     * branches; the other two callbacks only hide the overlay and show a toast.
     */
    private void checkSsoAvailable(String companyCode) {
        SSOFragment.checkSSOAvailable(companyCode, new OnSSOAvailable() {
            @Override
            public void onSsoAvailable() {
                getMainActivity().hideLoadingOverlay();
                LoginFragment.this.fetchCompanyInfo(companyCode, new OnRequestListener() {
                    @Override
                    public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                        // The reply carries its payload as a CacheableData under "cached_data";
                        // the company URL string is trimmed before it is stored.
                        CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");
                        String responseData = (String) cacheData.getObject();

                        if (httpCode == 200) {
                            if(responseData != null)
                                RequestUtil.getInstance().setCompanyUrl(responseData.trim());

                            // Both branches continue with code 2, so a failed company lookup still
                            // goes on to the public configs, with whatever company URL RequestUtil
                            // held before.
                            LoginFragment.this.requestUserSettings(companyCode, 2);
                        }
                        else {
                            LoginFragment.this.requestUserSettings(companyCode, 2);
                        }
                    }
                });
            }

            @Override
            public void onSsoUnavailable() {
                getMainActivity().hideLoadingOverlay();
                Toast.makeText(LoginFragment.this.getContext(), getString(R.string.no_sso_login), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError() {
                getMainActivity().hideLoadingOverlay();
                Toast.makeText(LoginFragment.this.getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wraps RequestUtil.getCompany; a null response is dropped here and never reaches
     * onRequestListener, so callers never see a null bundle from this method.
     */
    final void fetchCompanyInfo(String companyCode, OnRequestListener onRequestListener) {
        RequestUtil.getInstance().getCompany(companyCode, new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                if(response != null) {
                    onRequestListener.onRequestResult(requestCode, httpCode, response);
                }
            }
        });
    }

    /**
     * Unlike fetchCompanyInfo, this forwards null responses as well, which is why the BankID
     * button handler checks response for null.
     */
    private void fetchMagnetoSettings(String magnetoUrl, OnRequestListener onRequestListener) {
        RequestUtil.getInstance().getMagnetoSettings(magnetoUrl, new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                onRequestListener.onRequestResult(requestCode, httpCode, response);
            }
        });
    }

    /**
     * Shows the overlay while public configs for the company are fetched, then hides it and hands
     * the reply to applyPublicConfigs, carrying requestCode along as codeMode (2 for SSO, 3 for
     * BankID).
     */
    final void requestUserSettings(String companyCode, int requestCode)
    {
        getMainActivity().showLoadingOverlay();
        RequestUtil.getInstance().getPublicConfigs(companyCode, true, new OnRequestListener() {
        @Override
        public void onRequestResult(int i, int httpCode, Bundle response) {
            getMainActivity().hideLoadingOverlay();

            applyPublicConfigs(httpCode, response, companyCode, requestCode);
        }
    });
    }

    /**
     * Forwards every reply unchanged, including failures, so the SSO button handler decides what
     * to do with each HTTP code.
     */
    private void fetchLoginUrl(String companyCode, OnRequestListener onRequestListener) {

        RequestUtil.getInstance().getLoginUrl(companyCode, new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                onRequestListener.onRequestResult(requestCode, httpCode, response);
            }
        });
    }

    /**
     * Each known config name picks the next step, and unknown names are ignored.
     * "SamlSingleSignOnUseAppDeepLink" is stored and chooses BankID for code 3, the custom tab
     * when exactly "True", or the SSO fragment otherwise. "RedirectAppApiUrl" sets the redirect
     * URL and, except for code 3, fetches public configs again against it. For example, with
     * codeMode 2 and a list holding only RedirectAppApiUrl=X, the redirect becomes X and a second
     * round of configs is requested.
     */
    private void applyPublicConfigs(int httpCode, Bundle response, String companyCode, int codeMode) {
        ArrayList<PublicConfigsEntity> publicConfigsEntityList = new ArrayList<>();

        if (httpCode == 200 && response != null) {
            CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");

            // The cached object must be a collection of PublicConfigsEntity; the cast is
            // unchecked, so any other type fails here or while iterating.
            publicConfigsEntityList.addAll((Collection<PublicConfigsEntity>) cacheData.getObject());

            for (PublicConfigsEntity publicConfigsEntity : publicConfigsEntityList) {
                if (publicConfigsEntity != null) {
                    String configName = publicConfigsEntity.getConfigName();
                    if (configName != null && !configName.isEmpty()) {
                        switch (configName) {
                            case "SamlSingleSignOnUseAppDeepLink":
                                if (publicConfigsEntity.getValue() != null) {
                                    MainApp.getInstance().setPreferenceStringQuiet("SamlSingleSignOnUseAppDeepLink",
                                            publicConfigsEntity.getValue());

                                    if (codeMode == 3)
                                        startBankIdLogin(null, null);
                                    else {
                                        // The comparison is exact and case sensitive, while the
                                        // SAML observer later compares the stored value to "True"
                                        // ignoring case.
                                        if(publicConfigsEntity.getValue().equals("True"))
                                            startSsoLogin();
                                        else
                                            navigateToSsoFragment(companyCode, 1209, getClass().getSimpleName());
                                    }
                                }
                                break;

                            case "RedirectAppApiUrl":
                                if (publicConfigsEntity.getValue() != null) {
                                    RequestUtil.getInstance().setRedirectUrl(publicConfigsEntity.getValue());
                                    if (codeMode == 3)
                                        startBankIdLogin(null, null);
                                    else
                                        requestUserSettings(companyCode, codeMode);
                                }
                                break;
                        }
                    }
                }
            }
        } else if (codeMode == 2) {
            // No public configs, fall back to the SSO fragment
            MainApp.getInstance().setPreferenceStringQuiet("SamlSingleSignOnUseAppDeepLink", "False");
            // Storing "False" makes the SAML observer in onViewCreated accept the result without
            // requiring the view to be resumed.
            navigateToSsoFragment(companyCode, 1209, getClass().getSimpleName());
        } else if (codeMode == 3)
            startBankIdLogin(null, null);
    }

    /**
     * Step 2 lets the SAML observer accept the coming result. The browser is not opened here:
     * binding the custom tabs service triggers onCustomTabsConnected, which calls
     * openLoginInBrowser.
     */
    private void startSsoLogin() {
        authViewModel.setStep(2);
        customTabsHelper = new CustomTabsHelper();
        customTabsHelper.setConnectionCallback(this);
        customTabsHelper.bindService(getMainActivity());
    }

    /**
     * Skipped when the fragment is detached. Request code 1209 and the caller's class name travel
     * as navigation arguments together with the company code.
     */
    private void navigateToSsoFragment(String company, int requestCode, String fragmentTag) {
        if(getActivity() == null)
            return;

        authViewModel.setStep(2);
        Navigation.findNavController(getActivity(), R.id.fNavHostFragment).navigate(
                LoginFragmentDirections.actionToSso(fragmentTag, requestCode, company)
        );
    }

    /**
     * Needs a bound customTabsHelper, since the intent is built from its session; sharing is
     * turned off for the login page.
     */
    private void openLoginInBrowser(String companyCode) {
        Uri saml2EndpointUri = Uri.parse(SSOFragment.buildSamlUrl(companyCode));
        if(saml2EndpointUri != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabsHelper.getSession()).setShareState(CustomTabsIntent.SHARE_STATE_OFF).build();
            CustomTabsHelper.openCustomTab(getMainActivity(), customTabsIntent, saml2EndpointUri, null);
        }
        else
            getMainActivity().showToast(getString(R.string.login_error), R.drawable.icon_error);
    }

    /**
     * BankID is first checked for activeCompanyCode. When it is available, step 3 lets the BankID
     * observer act, a new OpenID provider is built for the issuer and client ID, and once the
     * browser is ready the authorization intent is started on the UI thread with request code
     * 1337, which onActivityResult handles.
     */
    private void startBankIdLogin(String baseUrl, String clientId) {
        BankIDService.checkCanUseBankId(activeCompanyCode, new OnBankIDAvailable() {
            @Override
            public void onBankIdAvailable() {
                getMainActivity().hideLoadingOverlay();
                authViewModel.setStep(3);
                initOpenIdProvider(Uri.parse(baseUrl), clientId, () ->
                        openIdProvider.getExecutor().execute(() -> getActivity().runOnUiThread(() ->
                                startActivityForResult(openIdProvider.getAuthIntent(), 1337))));
            }

            @Override
            public void onBankIdUnavailable() {
                getMainActivity().hideLoadingOverlay();
                Toast.makeText(LoginFragment.this.getContext(), getString(R.string.no_bankid_login), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError() {
                getMainActivity().hideLoadingOverlay();
                Toast.makeText(LoginFragment.this.getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onWrongCompanyCode() {
                getMainActivity().hideLoadingOverlay();
                Toast.makeText(LoginFragment.this.getContext(), getString(R.string.wrong_company_code), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps the mode name to MainApp.MODE; any name outside the five listed falls back to DEV, so
     * for example "LOCAL" selects DEV.
     */
    private void applyApiMode() {
         switch (selectedApiMode){
             case "FEATURE":
                 mainApp.setMode(MainApp.MODE.FEATURE);
                 break;
             case "DEV":
                 mainApp.setMode(MainApp.MODE.DEV);
                 break;
             case "STAGE":
                 mainApp.setMode(MainApp.MODE.STAGE);
                 break;
             case "TEST":
                 mainApp.setMode(MainApp.MODE.TEST);
                 break;
             case "RELEASE":
                 mainApp.setMode(MainApp.MODE.RELEASE);
                 break;
             default:
                 mainApp.setMode(MainApp.MODE.DEV);
         }
    }

    private void setCompanyCodeVisibility(int visibility) {
        companyCodeLayout.setVisibility(visibility);
    }

    /**
     * Only used for non-release builds. Tapping the mode label fills the password field with a
     * fixed value and runs the login button's handler directly.
     */
    private void setupModeSelector() {
        tvMode.setOnClickListener((view) -> {
            getMainActivity().showLoadingOverlay();

            passwordInput.setText("qwerty");
            loginButton.callOnClick();
        });

        tvApi.setVisibility(View.VISIBLE);
        rgMode.setVisibility(View.VISIBLE);
        // The radio button whose label matches the stored name, ignoring case, is checked, its
        // mode applied and the API reset; the loop stops at the first match. For example, the
        // stored "STAGE" matches a button labelled "Stage".
        selectedApiMode = mainApp.getPreferenceString("apiSelected");

        for (int i = 0; i < rgMode.getChildCount(); ++i) {
            View child = rgMode.getChildAt(i);
            if (child instanceof RadioButton) {
                if (selectedApiMode.equalsIgnoreCase(((RadioButton) child).getText().toString())) {
                    ((RadioButton) child).setChecked(true);
                    applyApiMode();
                    requestUtil.resetApi();
                    break;
                }

            }
        }
        // Choosing the feature button stores FEATURE at once and asks for a branch name. Saving
        // trims and stores the name and resets the API; cancelling keeps FEATURE stored with the
        // previous branch.
        rbFeature.setOnClickListener((v) -> {
            mainApp.setPreferenceSettingsString("apiSelected", "FEATURE");
            String featureBranch = mainApp.getPreferenceString("featureBranch");
            EditText branchInput = new EditText(requireActivity());
            branchInput.setText(featureBranch);
            branchInput.setHint(getString(R.string.feature_placeholder));
            new AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.feature_branch))
                    .setView(branchInput)
                    .setPositiveButton(getString(R.string.save), (dlgInterface, i) -> {
                        String featureBranchName = branchInput.getText().toString().trim();
                        mainApp.setPreferenceSettingsString("featureBranch", featureBranchName);
                        requestUtil.resetApi();
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create()
                    .show();
        });

        //When API mode is selected
        rgMode.setOnCheckedChangeListener((radioGroup, i) -> {
            // Upper-casing the label makes it match applyApiMode's cases, for example "Dev"
            // becomes "DEV".
            selectedApiMode = ((RadioButton)rgMode.findViewById(i)).getText().toString().toUpperCase();
            mainApp.setPreferenceSettingsString("apiSelected", selectedApiMode);
            applyApiMode();
            requestUtil.resetApi();
            Logger.logInfoDefault(":----(MODE): " + mainApp.getMode());
        });
    }

    /**
     * Forwards to handleNewIntent, which reacts only to discovered NFC tags.
     */
    @Override
    public void onNewIntent(Intent intent) {
        logic.handleNewIntent(intent);
    }

    /**
     * Handles two request codes: 1211 from the in-app update flow and 1337 from the BankID
     * authorization intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logic.onActivityResult(requestCode, resultCode, data);

        // An update flow that ends with anything but RESULT_OK runs the update check again with
        // the stored listener, so an available immediate update is offered again.
        if(requestCode == 1211) {
            if (resultCode != Activity.RESULT_OK && storeUpdateListener != null) {
                //Call again when returned from the store to retry in app update.
                logic.checkForAppUpdate(storeUpdateListener);
            }
        }

        // A cancelled BankID flow shows a toast with icon id 0. Otherwise the authorization code
        // is exchanged together with the code verifier and redirect URI of the same openIdProvider
        // that built the intent.
        if (requestCode == 1337) {
            if (resultCode == Activity.RESULT_CANCELED) {
                getMainActivity().showToast(getString(R.string.bankid_action_cancelled), 0);
            } else {
                AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
                AuthorizationException ex = AuthorizationException.fromIntent(data);
                if (response != null) {
                    bankIdService.validateAuthorization(activeCompanyCode, response.authorizationCode,
                            openIdProvider.getCodeVerifier(), openIdProvider.getRedirectUri());
                } else {
                    Log.e("LogInFragment", "Failed to login with OpenId");
                    Log.e("LogInFragment", String.valueOf(ex.error));
                    Log.e("LogInFragment", String.valueOf(ex.errorDescription));
                }
            }
        }
    }

    /**
     * The view model is taken from the activity, not the fragment, so values posted while this
     * fragment is away are still held when it returns.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LogInFragment", "onCreate()");
        authViewModel = new ViewModelProvider(requireActivity()).get(AuthorizationViewModel.class);
    }

    /**
     * Only inflates the layout and binds views; listeners and stored values are applied in
     * onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_login, container, false);
        companyCodeLayout = fragmentView.findViewById(R.id.tilCompanyCodeLayout);
        companyCodeInput = fragmentView.findViewById(R.id.tietCompanyCode);
        usernameInput = fragmentView.findViewById(R.id.tietUsername);
        passwordInput = fragmentView.findViewById(R.id.tietPassword);
        loginButton = fragmentView.findViewById(R.id.btnLogin);
        ssoLoginButton = fragmentView.findViewById(R.id.btnLoginSSO);
        bankIdLoginButton = fragmentView.findViewById(R.id.btnLoginBankID);
        tvMode  = fragmentView.findViewById(R.id.tvMode);
        tvVersion  = fragmentView.findViewById(R.id.tvVersion);
        rlLoginLayout  = fragmentView.findViewById(R.id.rlLoginLayout);
        rgMode = fragmentView.findViewById(R.id.rgMode);
        rbDev = fragmentView.findViewById(R.id.rbDev);
        rbStage = fragmentView.findViewById(R.id.rbStage);
        rbFeature = fragmentView.findViewById(R.id.rbFeat);
        tvApi  = fragmentView.findViewById(R.id.tvAPI);
        uniqueIdTv  = fragmentView.findViewById(R.id.tvUniqueId);
        tvPrivacyPolicy = fragmentView.findViewById(R.id.tvPrivacyPolicy);

        return fragmentView;
    }

    /**
     * The session is reset every time the view is created, so returning to this screen ends any
     * previous session before a new login.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("LogInFragment", "onViewCreated: clearSession");
        MainApp.getInstance().resetSession();

        // Tapping the empty layout hides the soft keyboard; the context check skips this while the
        // fragment is detached.
        rlLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null)
                    Utils.hideKeyboard(getContext(), view);
            }
        });

        // Show mode markings for non-release builds
        switch (MainApp.buildMode) {
            case DEV:
            case FIREBASE_TEST_LAB:
            case LOCALHOST_PROXY:
            case FEATURE:
                // The LOCALHOST_PROXY build appends " (Localhost)" to the dev label, for example
                // giving the dev text followed by " (Localhost)".
                tvMode.setText(String.format("%s%s", getString(R.string.dev_mode),
                        MainApp.buildMode == MainApp.MODE.LOCALHOST_PROXY ? " (Localhost)" : ""));
                tvMode.setVisibility(View.VISIBLE);

                setupModeSelector();
                break;
            case STAGE:
                tvMode.setText(R.string.stagemode);
                tvMode.setVisibility(View.VISIBLE);

                setupModeSelector();
                break;
            case TEST:
            case PILOT:
            case ATTENDO_TEST:
                tvMode.setText(R.string.testmode);
                tvMode.setVisibility(View.VISIBLE);

                // Of the three test build modes, only TEST gets the API mode selector; the others
                // just show the label.
                if (MainApp.buildMode == MainApp.MODE.TEST)
                    setupModeSelector();
                break;
            default:
                tvMode.setVisibility(View.INVISIBLE);
                break;
        }
        uniqueIdTv.setText("ID: " + Utils.getUniqueId());
        // The policy URL string is placed into the HTML-formatted text; LinkMovementMethod makes
        // the resulting link tappable.
        String oldPrivacyPolicyLink = getString(R.string.privacy_policy_url);
        String privacyPolicyText = getString(R.string.privacy_policy, oldPrivacyPolicyLink);
        tvPrivacyPolicy.setText(Html.fromHtml(privacyPolicyText));
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());


        //Builds with a fixed mode always use that mode
        switch (BuildConfig.BUILD_MODE) {
            // This runs after setupModeSelector, so for these build configurations it overrides
            // any mode the selector applied from preferences.
            case RELEASE:
                mainApp.setMode(MainApp.MODE.RELEASE);
                requestUtil.resetApi();
                break;
            case ATTENDO_TEST:
                mainApp.setMode(MainApp.MODE.ATTENDO_TEST);
                requestUtil.resetApi();
                break;
        }

        // Username and company code are restored from preferences, and the password field always
        // starts empty.
        String storedUsername = mainApp.getPreferenceString("username");
        companyCode = mainApp.getPreferenceString("companycode");
        Analytics.getInstance().setCompanyCode(companyCode);

        companyCodeInput.setText(companyCode);
        usernameInput.setText(storedUsername);
        passwordInput.setText("");

        tvVersion.setText(getString(R.string.version) + ": " + mainApp.getAppVersionName() + " (" + mainApp.getAppVersionCode() + ")");

        // Focus goes to the first empty field: company code first, else username.
        if (Utils.isBlank(companyCode)) {
            companyCodeInput.requestFocus();
        }
        else if (Utils.isBlank(storedUsername)) {
            usernameInput.requestFocus();
        }

        // Remove user specific customized defaults
        mainApp.clearPreference("delegation_ids");
        mainApp.clearPreference("show_cancelled_visits");
        mainApp.clearPreference("show_previous_visits");

        // Reads the three fields into the shared state before anything else. The username "#code#"
        // clears the stored company code and shows its field, "#url#" resets the server URL; any
        // other username is stored and starts the login through startExternalLogin.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfoWithTag("LogInFragment", "On log in button click.");
                
                 activeCompanyCode = companyCodeInput.getText().toString();
                 username = usernameInput.getText().toString();
                 password = passwordInput.getText().toString();

                if (username.equals("#code#")) {
                    mainApp.setPreferenceSettingsString("companycode", "");
                    //Will clear the username edit text
                    usernameInput.setText("");
                    setCompanyCodeVisibility(View.VISIBLE);
                    companyCodeInput.requestFocus();
                } else if (username.equals("#url#")) {
                    RequestUtil.getInstance().resetUrl();
                    usernameInput.setText("");
                    usernameInput.requestFocus();
                    Toast.makeText(getContext(), getString(R.string.URL_reset), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    mainApp.setPreferenceSettingsString("username", username);

                    MainApp.getInstance().hideKeyboard(getActivity(), getView());
                    logic.startExternalLogin();
                }
            }
        });

        // SSO ignores typed credentials and clears them. The login URL is fetched first;
        // checkSsoAvailable runs after a 200 reply with a body or after any non-200 reply.
        ssoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getContext(), view);

                // Guards against a null Editable before the text is read below.
                if(companyCodeInput.getText() == null)
                    return;

                usernameInput.setText("");
                passwordInput.setText("");

                String companyCode = companyCodeInput.getText().toString();
                getMainActivity().showLoadingOverlay();

                fetchLoginUrl(companyCode, new OnRequestListener() {
                    @Override
                    public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                        CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");
                        String responseData = (String) cacheData.getObject();

                        if (httpCode == 200) {
                            if(responseData != null) {
                                RequestUtil.getInstance().setLoginUrl(responseData.trim());

                                checkSsoAvailable(companyCode);
                            }
                        }
                        else {
                            checkSsoAvailable(companyCode);
                        }
                    }
                });
            }
        });

        // BankID needs a company code. The company must resolve (200 with a body) before its
        // settings are fetched; a 404 shows the wrong-company message, any other failure the
        // network error.
        bankIdLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getContext(), view);

                if (companyCodeInput.getText().toString().isEmpty()) {
                    getMainActivity().showErrorToast(getString(R.string.company_code_required));
                    return;
                }

                usernameInput.setText("");
                passwordInput.setText("");

                activeCompanyCode = companyCodeInput.getText().toString();
                getMainActivity().showLoadingOverlay();

                fetchCompanyInfo(activeCompanyCode, new OnRequestListener() {
                    @Override
                    public void onRequestResult(int requestCode, int httpCode, Bundle response) {

                        // Magneto settings are only requested when the company exists
                        CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");
                        String responseData = (String) cacheData.getObject();

                        if (httpCode == 200 && responseData != null) {
                            RequestUtil.getInstance().setCompanyUrl(responseData.trim());

                            // The settings URL comes from the company URL just stored, so
                            // setCompanyUrl must run first.
                            fetchMagnetoSettings(RequestUtil.getInstance().getMagnetoUrl(), new OnRequestListener() {
                                @Override
                                public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                                    if(response != null) {
                                        CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");
                                        MagnetoSettingsEntity responseData = (MagnetoSettingsEntity) cacheData.getObject();

                                        if(responseData != null) {
                                            // The issuer URL and client ID from the settings
                                            // become the OpenID service configuration and client
                                            // used by startBankIdLogin.
                                            String oidcIssuerUri = responseData.getAlfaIdentityUrl();
                                            String oidcClientId = responseData.getAlfaIdentityClientId();

                                            startBankIdLogin(oidcIssuerUri, oidcClientId);
                                        }
                                    } else
                                        Toast.makeText(LoginFragment.this.getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

                                    // The overlay is hidden here after the settings reply;
                                    // startBankIdLogin's callbacks hide it again when the
                                    // availability check finishes.
                                    getMainActivity().hideLoadingOverlay();
                                }
                            });
                        } else {
                            getMainActivity().hideLoadingOverlay();
                            Toast.makeText(LoginFragment.this.getContext(), getString(httpCode == 404 ? R.string.wrong_company_code : R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Any message posted to the view model is taken as the SAML token and sent with
        // performSamlLogin, which uses the current externalUserId as the username.
        authViewModel.getMessage().observe(getViewLifecycleOwner(), tokenObserver = new Observer<String>() {
            @Override
            public void onChanged(String token) {
                samlResponse = token;
                logic.performSamlLogin(samlResponse);
            }
        });

        // Acts only while the step is 2, which startSsoLogin and navigateToSsoFragment set. In
        // deep-link mode the result is used only if the view is resumed; the step is reset to 0
        // either way, so a second value is ignored.
        authViewModel.getSamlResponse().observe(getViewLifecycleOwner(), samlObserver = new Observer<SAMLResponseEntity>() {
            @Override
            public void onChanged(SAMLResponseEntity samlResponse) {
                if (samlResponse == null)
                    return;

                if (authViewModel.getStep() == 2) {
                    if (MainApp.getInstance().getStoredString("SamlSingleSignOnUseAppDeepLink").equalsIgnoreCase("True")) {
                        if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            logic.onSamlResult(samlResponse);
                        }
                    } else
                        logic.onSamlResult(samlResponse);

                    authViewModel.setStep(0);
                }
            }
        });

        // Acts only while the step is 3, which startBankIdLogin sets; the step is then reset so
        // one response starts one login.
        authViewModel.getBankIdResponse().observe(getViewLifecycleOwner(), new Observer<BankIDResponseEntity>() {
            @Override
            public void onChanged(BankIDResponseEntity response) {
                if (authViewModel.getStep() == 3) {
                    logic.onBankIdResult(response);
                    authViewModel.setStep(0);
                }
            }
        });
    }

    /**
     * Replaces the provider and BankID service on every call; the service shares the provider's
     * executor.
     */
    public void initOpenIdProvider(Uri serviceConfiguration, String clientId,
                                   OpenIdIntentProvider.BrowserReadyCallback callback) {
        openIdProvider = new OpenIdIntentProvider(getActivity(), getResources(), serviceConfiguration, clientId,
                callback);
        bankIdService = new BankIDService(openIdProvider.getExecutor(), authViewModel);
    }

    /**
     * Opens the SAML page for the company code as it is in the field at connection time.
     */
    @Override
    public void onCustomTabsConnected() {
        openLoginInBrowser(companyCodeInput.getText().toString());
    }

    @Override
    public void onCustomTabsDisconnected() {
        Log.d("LogInFragment", "CustomTabs disconnected");
    }

    /**
     * Unbinds the custom tabs service whenever the fragment pauses, which includes while the
     * browser is shown.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(customTabsHelper != null) {
            customTabsHelper.unbindService(requireActivity());
        }
    }

    /**
     * Release builds hide the company code field once it holds a value; other builds always show
     * it. The activity must implement DrawerLockListener for the cast below, and isExternalLogin
     * is reset so a stale flag does not reach the next login.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.logInfoWithTag("LogInFragment", "onResume");
        getMainActivity().hideActionBar();
        getMainActivity().hideBottomNavigation();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));

        if(MainApp.buildMode != MainApp.MODE.RELEASE)
            setCompanyCodeVisibility(View.VISIBLE);
        else
            setCompanyCodeVisibility(Utils.isBlank(companyCodeInput.getText().toString()) ? View.VISIBLE : View.GONE);

        ((DrawerLockListener) getActivity()).setDrawerLocked(true);

        isExternalLogin = false;
    }

    /**
     * Holds the login steps after a button press: the NFC check, the logIn call, validation of the
     * reply, offline fallback, update checks and navigation. It is the listener passed to
     * RequestUtil.logIn, so every login reply arrives in onRequestResult.
     */
    class LogInFragmentLogic extends BaseFragmentLogic implements OnRequestListener {

        /**
         * Closes a dialog without further action; used for the clock-difference alert.
         */
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        };

        /**
         * Answers the update prompt: yes starts the immediate update with pendingUpdateInfo, no
         * forgets it; the dialog is closed in both cases.
         */
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i == DialogInterface.BUTTON_POSITIVE) {
                    startAppUpdate(pendingUpdateInfo);
                }
                else if(i == DialogInterface.BUTTON_NEGATIVE) {
                    pendingUpdateInfo = null;
                }

                dialogInterface.cancel();
            }
        };

        public LogInFragmentLogic() {
        }

        /**
         * Firebase Test Lab builds and devices without NFC go straight to online login. With NFC
         * present but disabled, "yes" opens NFC settings without logging in, so the user must
         * press login again, and "no" logs in online.
         */
        private void checkNfcAndLogin() {
            if (MainApp.buildMode == MainApp.MODE.FIREBASE_TEST_LAB) {
                this.performOnlineLogin();
            } else {

                if (getNfcAdapter() == null)
                    this.performOnlineLogin();
                else {
                    if (!getNfcAdapter().isEnabled()) {
                        showConfirmDialog(getString(R.string.message), getString(R.string.no_nfc), getString(R.string.yes), getString(R.string.no), R.drawable.icon_question,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                performOnlineLogin();
                                                break;
                                        }
                                    }
                                });
                    } else
                        this.performOnlineLogin();
                }
            }
        }

        /**
         * Defaults are planVisit false, tagReason true and useMegafon false, and blank values keep
         * them. A stored flag is true unless the value is exactly "false", so "no" gives true.
         * Language is stored with a leading underscore, for example "sv" becomes "_sv", or as
         * empty.
         */
        private void storeUserSettings(UserEntity user) {
            String planVisit = "false";
            String tagReason = "true";
            String useMegafon = "false";

            if (!Utils.isBlank(user.getSettingsMap().get("planVisit")))
                planVisit = user.getSettingsMap().get("planVisit");
            if (!Utils.isBlank(user.getSettingsMap().get("tagReason")))
                tagReason = user.getSettingsMap().get("tagReason");
            if (!Utils.isBlank(user.getSettingsMap().get("useMegafon")))
                useMegafon = user.getSettingsMap().get("useMegafon");

            String megafonURL = !Utils.isBlank(user.getSettingsMap().get("megafonURL")) ? user.getSettingsMap().get("megafonURL") : "https://chat.example";
            mainApp.setPreferenceSettingsString("chat_url", megafonURL);

            String lang = "";
            if (!Utils.isBlank(user.getSettingsMap().get("language")))
                lang = "_" + user.getSettingsMap().get("language");
            mainApp.setPreferenceSettingsString("language", lang);

            mainApp.setPreferenceBoolean("tagReason", (!tagReason.equals("false")));
            mainApp.setPreferenceBoolean("planVisit", (!planVisit.equals("false")));
            mainApp.setPreferenceBoolean("useMegafon", (!useMegafon.equals("false")));
        }

        private void showConfirmDialog(String title, String desc, String yes, String no, Integer iconId, DialogInterface.OnClickListener onClickListener) {
            Utils.showConfirmDialog(getActivity(), title, desc, yes, no, iconId, onClickListener);
        }

        /**
         * The context check avoids a toast after the fragment has been detached by navigation; the
         * attempt is logged instead.
         */
        private void showToastResource(int resourceId) {
            if (getContext() == null) {
                Logger.logInfoWithTag(getClass().getSimpleName(), ": showToast() - Missing context");
                return;
            }

            Toast.makeText(getContext(), resourceId, Toast.LENGTH_LONG).show();
        }

        private void showToast3(String text) {
            if (getContext() == null) {
                Logger.logInfoWithTag(getClass().getSimpleName(), ": showToast() - Missing context");
                return;
            }

            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }

        /**
         * Hides the overlay, logs the sign-in as failed with the update text as the reason, and
         * asks the user; retryListener handles the answer.
         */
        private void promptAppUpdate(boolean isForced) {
            getMainActivity().hideLoadingOverlay();

            logLoginAnalytics(false, getString(R.string.new_version_desc), isForced);

            showConfirmDialog(getString(R.string.new_version), getString(R.string.new_version_desc),
                    getString(R.string.yes), getString(R.string.no), R.drawable.icon_new_version , retryListener);
        }

        /**
         * Starts an immediate update from updateActivity with request code 1211, the code
         * onActivityResult checks; pendingUpdateInfo is cleared whether the start succeeds or
         * throws.
         */
        private void startAppUpdate(AppUpdateInfo appUpdateInfo) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, updateActivity, 1211);
                pendingUpdateInfo = null;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                pendingUpdateInfo = null;
            }
        }

        /**
         * Stores what performOfflineLogin later compares, as hashes under hashed keys. With
         * doubleEncode false the username u is stored as deviceIdHash(u); with true as
         * deviceIdHash(deviceIdHash(u)), which matches the double hash performOfflineLogin
         * computes. The two try blocks are independent, so a failure to store the token does not
         * stop the credentials from being stored.
         */
        private void storeOfflineInfo(String logInData, String username, String password, boolean doubleEncode) {
            String companyCode = companyCodeInput.getText().toString();

            UserEntity user = null;
            String chatToken = null;
            try {
                user = jsonUtil.getGson().fromJson(logInData, UserEntity.class);
                chatToken = user.getToken();
                // The token is encrypted and stored under the hash of the username;
                // performOnlineLogin reads it from the same key.
                mainApp.setPreferenceSettingsString(Utils.deviceIdHash(username), DESCryptoUtil.encrypt(chatToken));
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, storeOfflineInfo, Failed to store offline user information", e, true, true);
            }

            String offlineUsername = doubleEncode ? Utils.deviceIdHash(username) : username;

            mainApp.setPreferenceSettingsString(Utils.deviceIdHash("offline_companycode"), Utils.deviceIdHash(companyCode));
            mainApp.setPreferenceSettingsString(Utils.deviceIdHash("offline_username"), Utils.deviceIdHash(offlineUsername));
            mainApp.setPreferenceSettingsString(Utils.deviceIdHash("offline_password"), Utils.deviceIdHash(password));

            // A second parse gives a separate object, so blanking its authPsk before storing
            // leaves the user parsed above unchanged.
            UserEntity userClone = jsonUtil.getGson().fromJson(logInData, UserEntity.class);
            userClone.setAuthPsk("");
            try {
                mainApp.setPreferenceSettingsString("offline_user", DESCryptoUtil.encrypt(jsonUtil.getGson().toJson(userClone)));
                if (user != null && user.getConfigs() != null)
                    mainApp.setPreferenceSettingsString("configs_" + companyCode, DESCryptoUtil.encrypt(jsonUtil.getGson().toJson(user.getConfigs())));
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, storeOfflineInfo, Failed to store offline user information", e, true, true);
            }
        }

        /**
         * The server time must lie strictly inside ten minutes either side of the device time.
         * With the device at 12:00, a server time of 12:09 passes and 12:11 fails.
         */
        private boolean isServerTimeClose(String dateTimeString) {
            Date serverTime = CalendarUtil.parseDateSafely(dateTimeString, CalendarUtil.DateFormat.DATE_TIME);
            Date before = CalendarUtil.addMinutesFromNow(-10);
            Date after  = CalendarUtil.addMinutesFromNow(10);
            boolean validDateTime = serverTime.after(before) && serverTime.before(after);

            return validDateTime;
        }

        /**
         * Compares the current UTC offsets, not the zone IDs, so two different zones with the same
         * offset right now count as matching. Java's TimeZone gives GMT for an unknown ID, which
         * matches only a device at offset zero.
         */
        private boolean isTimeZoneMatching(String serverTimeZoneId) {
            //Server time zone comparisons
            boolean timezonesMatch = false;
            long now = System.currentTimeMillis();
            TimeZone serverTimeZone = TimeZone.getTimeZone(serverTimeZoneId);
            TimeZone deviceTimeZone = TimeZone.getDefault();

            timezonesMatch = deviceTimeZone.getOffset(now) == serverTimeZone.getOffset(now);
            return timezonesMatch;
        }

        /**
         * Checks in order: a user redirect triggers a new login on the redirected server; empty
         * roles or groups stop; missing configs are loaded from the stored copy; device approval
         * and two-factor rules may stop; the server app version must be present. Only then is the
         * user set and completeLogin called. An IndexOutOfBoundsException shows its own message,
         * and any other exception shows the generic login error.
         */
        private void validateLogin2(String logInData, boolean isLoggingOffline, boolean isForcedUpdate, boolean hasLoggedInWithRfid) {
            try {
                UserEntity user = jsonUtil.getGson().fromJson(logInData, UserEntity.class);


                String lastLoginKey = mainApp.getPreferenceString("lastloginkey");
                // A login key other than the stored one (a different database or user ID) clears
                // the cache before this user's data is loaded.
                if (lastLoginKey == null || !lastLoginKey.equals(buildLastLoginKey(user)))
                    mainApp.clearCache();

                //User on another Magneto server?
                if (!Utils.isBlank(user.getRedirect())) {
                    logLoginAnalytics(true, "LogInFragmentLogic, validateLogin(...)", isForcedUpdate);
                    RequestUtil.getInstance().setRedirectUrl(user.getRedirect());
                    //Using SAML
                    if (user.getLoginMethod() != null && user.getLoginMethod() == 1)
                        performSamlLogin(samlResponse);
                    else
                        performOnlineLogin();

                    return;
                }

                user.setSettingsMap(new HashMap<String, String>());
                // Turns the settings list into a map; when an attribute appears twice, the later
                // value wins.
                for (SettingsEntity settingsEntity : user.getSettings()) {
                    user.getSettingsMap().put(settingsEntity.getAttr(), settingsEntity.getValue());
                }

                if (user.getRoleList().length == 0) {
                    logLoginAnalytics(false, getString(R.string.no_rights), isForcedUpdate);
                    showToastResource(R.string.no_rights);
                    return;
                } else if (user.getGroupList().length == 0) {
                    logLoginAnalytics(false, getString(R.string.no_group), isForcedUpdate);
                    showToastResource(R.string.no_group);
                    return;
                }

                if (user.getConfigs() == null) {
                    try {
                        // Falls back to the configs stored for this company code; if none can be
                        // decrypted or parsed, a message is shown and the code goes on.
                        ConfigEntity config = jsonUtil.getGson().fromJson(DESCryptoUtil.decrypt(mainApp.getPreferenceString("configs_" + companyCodeInput.getText())), ConfigEntity.class);
                        user.setConfigs(config);
                    } catch (Exception e) {
                        logLoginAnalytics(false, getString(R.string.no_configs), isForcedUpdate);
                        showToastResource(R.string.no_configs);

                        Logger.logWithReporting("LogInFragmentLogic", e, false, true);
                    }
                }


                // Only Pending, Rejected and Expired stop the login; any other status continues.
                if (user.getConfigs().isAppDeviceValidation()) {
                    UserEntity.Status status = UserEntity.Status.fromInt(user.getStatus());
                    switch (status) {
                        case Pending:
                            Utils.showAlertDialog(getActivity(), getString(R.string.device_approval_title), getString(R.string.device_approval_pending), R.drawable.icon_warning, null);
                            return;
                        case Rejected:
                            Utils.showAlertDialog(getActivity(), getString(R.string.device_approval_title), getString(R.string.device_not_approved), R.drawable.icon_warning, null);
                            return;
                        case Expired:
                            Utils.showAlertDialog(getActivity(), getString(R.string.device_approval_title), getString(R.string.device_approval_expired), R.drawable.icon_warning, null);
                            return;
                    }
                }

                // Applies only when forceTwofactor is "true" and the login method is known and not
                // 3. A user without an RFID tag who came through the external path is sent to the
                // RFID login screen; one with a tag gets the use-tag message.
                if (user.getSettingsMap().get("forceTwofactor") != null && user.getSettingsMap().get("forceTwofactor").equals("true") && user.getLoginMethod() != null && user.getLoginMethod() != 3) {
                    if (Utils.isBlank(user.getRfidTag()) && hasLoggedInWithRfid) {
                        navigateToRfidLogin();
                        return;
                    } else if (hasLoggedInWithRfid) {
                        logLoginAnalytics(false, getString(R.string.use_tag), isForcedUpdate);
                        showToastResource(R.string.use_tag);
                        return;
                    }
                }

                mainApp.setUser2(user);

                // A missing appVersion or appVersionCode raises IndexOutOfBoundsException so its
                // message reaches the user through the first catch below.
                if (!mainApp.getCurrentUser().getSettingsMap().containsKey("appVersion"))
                    throw new IndexOutOfBoundsException(getString(R.string.app_version_validation_error));
                else if (!mainApp.getCurrentUser().getSettingsMap().containsKey("appVersionCode"))
                    throw new IndexOutOfBoundsException(getString(R.string.app_code_validation_error));

                // A non-numeric appVersionCode throws NumberFormatException, which ends in the
                // generic login error.
                mainApp.getCurrentUser().setServerAppVersionCode(Integer.parseInt(mainApp.getCurrentUser().getSettingsMap().get("appVersionCode")));
                mainApp.getCurrentUser().setServerAppVersionName(mainApp.getCurrentUser().getSettingsMap().get("appVersion"));

                // The key is saved only after every check has passed, so a failed login does not
                // change which cache counts as current.
                mainApp.setPreferenceSettingsString("lastloginkey", buildLastLoginKey(user));
                completeLogin(logInData, isLoggingOffline, isForcedUpdate, user);
            } catch (IndexOutOfBoundsException ex) {
                Logger.logWithReporting("LogInFragmentLogic, validateLogin(...)", ex, true, true);
                showToast3(ex.getMessage());
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, validateLogin(...)", e, false, true);
                showToastResource(R.string.login_error);
            }
        }

        /**
         * A store update is started directly when the installed version code is below the
         * server's, for example 120 against 125; otherwise an available update is only offered.
         * Unless the build is for Test Lab, the time checks may stop the login, and the time zone
         * and clock checks are skipped offline. The rest saves offline data, the session timeout,
         * user settings and company code, then starts the session and navigates.
         */
        private void completeLogin(String logInData, boolean isLoggingOffline, boolean isForcedUpdate, UserEntity user) {
            boolean installedOutdatedVersion = mainApp.getAppVersionCode() < user.getServerAppVersionCode();
            storeUpdateListener = new HasStoreUpdateListener() {
                @Override
                public void onUpdateAvailable(AppUpdateInfo appUpdateInfo) {
                    if(installedOutdatedVersion) {
                        startAppUpdate(appUpdateInfo);
                    } else {
                        pendingUpdateInfo = appUpdateInfo;
                        promptAppUpdate(isForcedUpdate);
                    }
                }
            };
            checkForAppUpdate(storeUpdateListener);

            if (MainApp.buildMode != MainApp.MODE.FIREBASE_TEST_LAB) {
                // When the automatic time prompt is shown, the login stops here; the user must log
                // in again afterwards.
                if (Utils.promptAutomaticTimeSetting(requireContext()))
                    return;
                else if (!isTimeZoneMatching(user.getServerTimeZone()) && !isLoggingOffline) {
                    getMainActivity().hideLoadingOverlay();
                    logLoginAnalytics(false, getString(R.string.timezone_error), isForcedUpdate);
                    showConfirmDialog(getString(R.string.message), getString(R.string.timezone_error) , getString(R.string.yes), getString(R.string.no), R.drawable.icon_question,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            }
                        }
                    });

                    return;
                } else if (!isServerTimeClose(user.getServerDateTimeString()) && !isLoggingOffline) {
                    getMainActivity().hideLoadingOverlay();
                    logLoginAnalytics(false, getString(R.string.time_diff_error), isForcedUpdate);
                    Utils.showAlertDialog(getActivity(), getString(R.string.error_message), Utils.join("\n", getString(R.string.time_diff_error),
                            CalendarUtil.format2(new Date(), CalendarUtil.DateFormat.DATE_TIME), getString(R.string.time_diff_correct)),
                            R.drawable.icon_warning, cancelListener);

                    return;
                }

                logLoginAnalytics(true, null, isForcedUpdate);
            }

            // A typed login stores the field contents; an NFC login stores the tag ID and token
            // with double hashing, the same form performOfflineLogin checks.
            if (Utils.isBlank(externalUserId))
                storeOfflineInfo(logInData, usernameInput.getText().toString(), passwordInput.getText().toString(), false);
            else
                storeOfflineInfo(logInData, externalUserId, samlResponse, true);

            getMainActivity().setSessionTimeout(getSessionTimeout2());
            mainApp.loadCommonData();

            storeUserSettings(user);

             companyCode = companyCodeInput.getText().toString();
            mainApp.setPreferenceSettingsString("companycode", companyCode);
            // The password field is cleared only after storeOfflineInfo has read it above.
            passwordInput.setText("");

            if (mainApp.getCurrentUser().getConfigs().isDigitalSignage())
                AsyncRequestUtil.getInstance().start();

            //Session start
            getMainActivity().startSession();

            navigateToNextScreen();
        }

        /**
         * Uses the older NetworkInfo API; only an active network in the CONNECTED state counts, so
         * a connecting network returns false.
         */
        private boolean isNetworkConnected(Context context) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            return nwInfo != null && nwInfo.getState() == NetworkInfo.State.CONNECTED;
        }

        /**
         * Reads "appSession", defaulting to 20 and raising values below 1 to 1. For example "45"
         * gives 45, "0" gives 1, and "abc" fails to parse and keeps 20.
         */
        private int getSessionTimeout2() {
            int sessionTimeout = 20;

            String appSession = null;
            try {
                appSession = mainApp.getCurrentUser().getSettingsMap().get("appSession");

                if (appSession == null)
                    return sessionTimeout;

                sessionTimeout = Integer.parseInt(appSession);

                if(sessionTimeout < 1) {
                    sessionTimeout = 1;
                }
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, getSessionTimeout()", e, true, true);
            }

            return sessionTimeout;
        }

        /**
         * Creates a new update manager on each call and remembers the activity the update flow
         * will start from. Only a successful query for an available immediate update calls the
         * listener; failures produce no callback.
         */
        private void checkForAppUpdate(HasStoreUpdateListener listener) {
            appUpdateManager = AppUpdateManagerFactory.create(requireContext());
            updateActivity = requireActivity();
            //Check for update
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        listener.onUpdateAvailable(appUpdateInfo);
                    }
                }
            });
        }

        /**
         * The database name followed by the user ID, for example "db1" and 42 give "db142".
         */
        private String buildLastLoginKey(UserEntity user) {
            return user.getDatabase() + String.valueOf(user.getID());
        }

        /**
         * Reads company code and username from the fields at call time, not from the stored login
         * state.
         */
        private void logLoginAnalytics(boolean successful, String failReason, boolean isUpdateForced) {
            Analytics.getInstance().setUserSignInAndLog(companyCodeInput.getText().toString(),
                    usernameInput.getText().toString(), successful, failReason, isUpdateForced);
        }

        /**
         * Clears the external login state so a failed reply falls back to offline login with the
         * typed fields. The chat token comes from the key storeOfflineInfo wrote; if it cannot be
         * decrypted, an empty token is sent. The reply arrives in onRequestResult.
         */
        private void performOnlineLogin() {
            externalUserId = "";
            samlResponse = "";

            String uniqueDeviceId = Utils.getUniqueId();
            String chatToken = "";

            try {
                chatToken = DESCryptoUtil.decrypt(mainApp.getPreferenceString(Utils.deviceIdHash(username)));
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, logIn(), chatToken is null", e, true, true);
            }

            getMainActivity().showLoadingOverlay();
            RequestUtil.getInstance().logIn(username, password, new LogMobileEntity(-1, username, 0, 1, "loggar in", uniqueDeviceId), activeCompanyCode, chatToken, this, authToken);
        }

        /**
         * Hashes the typed or external credentials the way storeOfflineInfo did and requires all
         * three to equal the stored hashes. On a match the stored user is validated as an offline
         * login with the update flag set; otherwise the network error is shown.
         */
        private void performOfflineLogin(String username, String password, boolean doubleEncode) {
            String currentUsername = doubleEncode ? Utils.deviceIdHash(Utils.deviceIdHash(username)) : Utils.deviceIdHash(username);
            String currentPassword = Utils.deviceIdHash(password);
            String currentCompanyCode = Utils.deviceIdHash(companyCodeInput.getText().toString());

            String storedOfflineUsername = mainApp.getPreferenceString(Utils.deviceIdHash("offline_username"));
            String storedOfflinePassword = mainApp.getPreferenceString(Utils.deviceIdHash("offline_password"));
            String storedOfflineCompanyCode = mainApp.getPreferenceString(Utils.deviceIdHash("offline_companycode"));

            String userData = null;
            try {
                userData = DESCryptoUtil.decrypt(mainApp.getPreferenceString("offline_user"));
            } catch (Exception e) {
                Logger.logWithReporting("LogInFragmentLogic, logInOffline(...), Failed to get user information " + usernameInput.getText().toString() + "@" + companyCodeInput.getText().toString(), e, true, true);
            }

            //Only get user details from database when username, password and company code match.
            if (currentUsername.equals(storedOfflineUsername) && currentPassword.equals(storedOfflinePassword) && currentCompanyCode.equals(storedOfflineCompanyCode)) {
                //we ignore timezone when logging in offline
                validateLogin2(userData, true, true, isExternalLogin);
                isExternalLogin = false;
            } else {
                Logger.logMessage("LogInFragmentLogic, logInOffline(...), user: " + usernameInput.getText().toString() + "@" + companyCodeInput.getText().toString() + ", message: " + getString(R.string.network_error), false, true);
                showToastResource(R.string.network_error);
            }
        }

        /**
         * Logs in with externalUserId as the username and the token as the password, with no chat
         * or auth token; the device ID comes from the "UniqueId" preference.
         */
        private void performSamlLogin(String authResult) {
            if(externalUserId == null)
                return;

            String uniqueDeviceId = mainApp.getPreferenceString("UniqueId");

            getMainActivity().showLoadingOverlay();
            RequestUtil.getInstance().logIn(externalUserId, authResult, new LogMobileEntity(-1, externalUserId, 1, 1, "loggar in", uniqueDeviceId), companyCodeInput.getText().toString(), null, this, null);
        }

        /**
         * Chat is shown only when the current user's configs exist and their megafon flag is true.
         */
        private void navigateToNextScreen() {
            if(getActivity() == null)
                return;

            NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
            NavDirections action    = LoginFragmentDirections.actionToMain();

            if(MainApp.getInstance().getCurrentUser() != null && MainApp.getInstance().getCurrentUser().getConfigs() != null) {
                getMainActivity().setChatHidden(!MainApp.getInstance().getCurrentUser().getConfigs().megafon);
            } else
                getMainActivity().setChatHidden(true);

            navController.navigate(action);
        }

        /**
         * Leads to the NFC login screen after handleNewIntent has set externalUserId from a tag;
         * skipped when the fragment is detached.
         */
        private void navigateToNfcLogin() {
            if(getActivity() == null)
                return;

            NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
            NavDirections action    = LoginFragmentDirections.actionToNfcLogin();

            navController.navigate(action);
        }

        /**
         * Used by validateLogin2 when two-factor is required and the user has no RFID tag; skipped
         * when the fragment is detached.
         */
        private void navigateToRfidLogin() {
            if(getActivity() == null)
                return;

            NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
            NavDirections action      = LoginFragmentDirections.actionToRfidLogin();

            navController.navigate(action);
        }

        /**
         * Shared entry for password, BankID and SAML logins. Online, the company URL is looked up
         * before checkNfcAndLogin; offline, that lookup is skipped and the online attempt fails,
         * which reaches the offline fallback in onRequestResult.
         */
        private void startExternalLogin() {
            Analytics.getInstance().getCurrentSupport().setSupportName(username);
            Analytics.getInstance().logSignInAttempt(activeCompanyCode, username);

            isExternalLogin = true;

            if (isNetworkConnected(getContext())) {
                fetchCompanyInfo(activeCompanyCode, new OnRequestListener() {
                    @Override
                    public void onRequestResult(int requestCode, int httpCode, Bundle response) {
                        CacheableData cacheData = (CacheableData) response.getSerializable("cached_data");
                        String responseData = (String) cacheData.getObject();

                        // A 200 reply with no body goes no further; any non-200 reply still tries
                        // to log in with the current company URL.
                        if (httpCode == 200) {
                            if(responseData != null) {
                                RequestUtil.getInstance().setCompanyUrl(responseData.trim());

                                checkNfcAndLogin();
                            }
                        }
                        else {
                            checkNfcAndLogin();
                        }
                    }
                });
            }
            else {
                checkNfcAndLogin();
            }
        }

        /**
         * A 200 reply is validated as an online login. Without network, the user chooses between
         * network settings and offline login; 401, 404 and 500 show their messages; any other
         * code, for example 503, tries offline login directly. A null response changes nothing,
         * not even the overlay.
         */
        @Override
        public void onRequestResult(int requestCode, int httpCode, Bundle response) {

            if (response != null) {
                String logInData = response.getString("result");
                if (httpCode == 200) {

                    validateLogin2(logInData, false, false, isExternalLogin);
                    isExternalLogin = false;
                } else {
                    if (getContext() != null && !isNetworkConnected(getContext())) {
                        Analytics.getInstance().logConnectivity("j_log_in", false);
                        showConfirmDialog(getString(R.string.message), getString(R.string.no_network_connection_question), getString(R.string.yes), getString(R.string.no), R.drawable.icon_question,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                if (Utils.isBlank(externalUserId))
                                                    performOfflineLogin(usernameInput.getText().toString(), passwordInput.getText().toString(), false);
                                                else
                                                    performOfflineLogin(externalUserId, samlResponse, true);
                                                break;
                                        }
                                    }
                                });
                    } else if (httpCode == 401) {
                        showToastResource(R.string.wrong_user_pass);
                    } else if (httpCode == 404) {
                        showToastResource(R.string.wrong_company_code);
                    } else if (httpCode == 500) {
                        Logger.logMessage("LogInFragmentLogic, Error 500: " + getString(R.string.server_error), false, true);
                        showToastResource(R.string.server_error);
                    } else if (Utils.isBlank(externalUserId))
                        performOfflineLogin(usernameInput.getText().toString(), passwordInput.getText().toString(), false);
                    else
                        performOfflineLogin(externalUserId, samlResponse, true);
                }

                // The overlay is hidden after every handled reply, including the offline path
                // started above.
                if (getMainActivity() != null)
                    getMainActivity().hideLoadingOverlay();
            }
        }

        /**
         * A missing response shows the no-BankID message. Otherwise the auth token and username
         * come from the response, the password is emptied, and startExternalLogin goes on with the
         * company code in the field.
         */
        public void onBankIdResult(BankIDResponseEntity bankIdResponse) {
            if (bankIdResponse == null) {
                if (getContext() == null) {
                    Logger.logInfoWithTag(getClass().getSimpleName(), ": showToast() - Missing context");
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.no_bankid_login), Toast.LENGTH_LONG).show();
            } else {
                authToken = bankIdResponse.getResponse().getAuthToken();
                username = bankIdResponse.getResponse().getUserName();
                password = "";

                activeCompanyCode = companyCodeInput.getText().toString();
                passwordInput.setText("");
                companyCodeInput.setText(activeCompanyCode);

                mainApp.setPreferenceSettingsString("username", bankIdResponse.getResponse().getUserName());
                this.startExternalLogin();
            }
        }

        /**
         * Takes company code, token and username from the SAML data, fills the fields and starts
         * the login. Posting null afterwards replaces the value, and the observer ignores null, so
         * the same result is not used twice.
         */
        public void onSamlResult(SAMLResponseEntity samlResponse) {
            if (samlResponse == null) {
                if (getContext() == null) {
                    Logger.logInfoWithTag(getClass().getSimpleName(), ": showToast() - Missing context");
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.no_sso_login), Toast.LENGTH_LONG).show();
            } else {
                activeCompanyCode   = samlResponse.data.companyCode;
                authToken           = samlResponse.data.authToken;
                username            = samlResponse.data.username;
                password            = "";

                usernameInput.setText(username);
                passwordInput.setText("");
                companyCodeInput.setText(activeCompanyCode);

                mainApp.setPreferenceSettingsString("username", username);

                this.startExternalLogin();

                authViewModel.postSamlResponse(null);
            }
        }

        /**
         * Reacts only to a discovered NFC tag while a company code is entered; the tag ID bytes
         * become externalUserId in reversed hex form, which the NFC login screen then uses.
         */
        public void handleNewIntent(Intent intent) {
            Logger.logInfoWithTag(getClass().getSimpleName(), "onNewIntent(...)");

            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !Utils.isBlank(companyCodeInput.getText().toString())) {
                Logger.logInfoWithTag(getClass().getSimpleName(),"NfcAdapter.ACTION_TAG_DISCOVERED");

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                externalUserId = Utils.bytesToHexReversed(tag.getId());

                navigateToNfcLogin();
            }
        }
    }

}
