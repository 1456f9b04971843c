/*
 * Hosts the signed-in session: it owns the navigation drawer, the loading overlay, custom toasts,
 * NFC tag scanning, periodic message polling, SAML tickets for the "signit" integration,
 * inactivity and explicit logout, and installing a downloaded APK. Lifecycle callbacks drive most
 * of it: onCreate builds the views and view models, onStart creates the reminder receiver,
 * onResume registers it with the connectivity receiver, NFC dispatch and polling, and onPause
 * tears these down again. Every new intent arrives through onNewIntent, which handles deep-link
 * extras first and then hands the intent either to the one NFC dialog listener or to all
 * registered listeners. Session services must be started with initSessionServices after a user is
 * set, and logout runs through logoutUser, which clears the injected dependencies and returns to
 * the login screen.
 */
package se.priratia;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.priratia.clean.di.ManualDependencyInjection;
import se.priratia.clean.local.general.database.MODatabase;
import se.priratia.clean.presentation.megafon.viewmodel.MegafonViewModel;
import se.priratia.delegation.viewmodel.DelegationViewModel;
import se.priratia.dialogs.NotifyDialog;
import se.priratia.digitalsignage.connectivity.InternetConnectivityChangeReceiver;
import se.priratia.digitalsignage.listeners.OnInternetConnectivityChangeListener;
import se.priratia.entities.ConfigEntity;
import se.priratia.entities.SAMLticketDto;
import se.priratia.entities.UserEntity;
import se.priratia.fragments.LoginFragment;
import se.priratia.listeners.DrawerLockListener;
import se.priratia.listeners.OnNFCScanListener;
import se.priratia.listeners.OnNewIntentListener;
import se.priratia.listeners.OnSignitIntegrationListener;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.model.SAMLResponseEntity;
import se.priratia.model.SAMLUserEntity;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.filedownload.IHttpFileDownloaderListener;
import se.priratia.requests.filedownload.IHttpFileDownloaderWorker;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.LogOutTimerUtil;
import se.priratia.utils.PermissionRequestsUtil;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.AuthorizationViewModel;
import se.priratia.viewmodels.MainActivityViewModel;
import se.priratia.viewmodels.ToolbarInfoViewModel;

/**
 * The activity also acts as the download result listener, the inactivity logout listener and the
 * drawer lock target for its fragments.
 */
public class MainActivity extends BaseActivity implements IHttpFileDownloaderListener, LogOutTimerUtil.LogOutListener, DrawerLockListener {

    /**
     * Cached application singleton, used for the current user, stored preferences, session times
     * and NFC availability.
     */
    private MainApp mainApp = MainApp.getInstance();
    private ToolbarInfoViewModel toolbarInfoViewModel;
    private DrawerLayout drawerLayout;
    /**
     * Listener of the open NFC scan dialog; while it is set it alone receives new intents, and it
     * is cleared when that dialog is dismissed.
     */
    private OnNewIntentListener newIntentListener;
    private BroadcastReceiver reminderReceiver;
    private RelativeLayout loadingLayout;
    private MegafonViewModel megafonViewModel;
    private MainActivityViewModel mainActivityViewModel;
    private AuthorizationViewModel authorizationViewModel;
    /**
     * Holds the last unread message count pushed to the toolbar view model.
     */
    private int unreadCount;
    private PermissionRequestsUtil permissionRequestsUtil;
    /**
     * Filled lazily by initNfcAdapter or onResume, so it stays null on devices without NFC and
     * disables the dispatch methods.
     */
    private NfcAdapter nfcAdapter = null;
    /**
     * One-shot scan value handed between screens; takePendingScanData empties it after reading.
     */
    private String m_pendingScanData = "";
    InternetConnectivityChangeReceiver connectivityReceiver;
    /**
     * Guards against showing the inactivity dialog twice; logoutUser sets it back to false.
     */
    private boolean m_loggedOutHandled = false;
    /**
     * Listeners that receive new intents whenever no NFC dialog listener is set.
     */
    private List<OnNewIntentListener> newIntentListeners = new ArrayList<>();


    /**
     * Opens play store for downloading the given app. If app already exist this function does nothing.
     *
     * @param p_appName package name, as found in manifests package tag. i.ex. se.priratia.mobilomsorg.
     */
    private boolean openPlayStore(String p_appName) {
        // Returns true only when the package is already installed; otherwise it opens the store
        // page and returns false, so callers act only on installed apps.
        if (isPackageInstalled(p_appName)) {
            //app exists
            return true;
        } else {
            //app doesn't exist so try to open it in play store
            try {
                // The market scheme opens the store app; when no activity handles it, the https
                // page is opened in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + p_appName)));
            } catch (ActivityNotFoundException anfe) {
                //may not have a play store installed, try with a browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + p_appName)));
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for unknown packages, which is turned into
     * false.
     */
    private boolean isPackageInstalled(String p_appName) {
        try {
            // package name, as found in manifests package tag. i.ex. se.priratia.mobilomsorg
            getPackageManager().getPackageInfo(p_appName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checked before reading configs, because the user can be gone during a logout race.
     */
    private boolean hasUserConfigs(UserEntity user) {
        return user != null && user.getConfigs() != null;
    }

    /**
     * Runs when the disconnected live data turns true; the guard flag makes repeated emissions
     * show only one dialog until logoutUser resets it.
     */
    private void handleInactivityLogout() {
        if (m_loggedOutHandled) return;
        m_loggedOutHandled = true;

        Date nowDate = new Date();
        long now = nowDate.getTime();

        long lastActivity = mainApp.getRefreshInterval(); // epoch millis
        // A missing timestamp is treated as now, so idle time becomes zero instead of the whole
        // epoch.
        if (lastActivity <= 0) {
            lastActivity = now; // om saknas -> inget idle vid uppstart
        }

        // Clamped to zero so a timestamp in the future gives no negative idle time.
        long idleMillis = Math.max(0, now - lastActivity);
        // real-time minuter, rounded down, minst 1
        long idleMinutes = Math.max(1, idleMillis / 60_000);
        long allowedMinutes = LogOutTimerUtil.getTimeoutMinutes();
        Logger.logWithReporting("Utloggad, inaktiv " + idleMinutes + " min, tidsgräns är " + allowedMinutes + " min.", null, true, true);

        // The message shows both the measured idle time and the configured limit, each formatted
        // as a duration.
        String message = getString(R.string.inactive_message,
                CalendarUtil.formatDuration(idleMinutes, this),
                CalendarUtil.formatDuration(allowedMinutes, this)
        );

        // The user can only acknowledge the dialog; its button runs logoutUser.
        Utils.showAlertDialog(
                this,
                getString(R.string.logged_out),
                message,
                null,
                (dialog, which) -> logoutUser()
        );
    }

    /**
     * Refreshes the unread count and then observes it; successes update the toolbar badge, errors
     * show a toast, and other statuses are ignored.
     */
    private void observeMegafonResult() {
        if (megafonViewModel != null)
            megafonViewModel.refresh();

        megafonViewModel.getUnreadCount().observe(this, result -> {
            switch (result.getStatus()) {
                case SUCCESS:
                    Integer unread = result.getData();
                    setUnreadCount(unread);
                    break;
                case ERROR:
                    showErrorToast(result.getMessage());
                    break;
            }
        });
    }

    /**
     * The "signit" integration is first told to log out through a ticket launch with the logout
     * flag set.
     */
    private void logoutUser() {
        UserEntity user = mainApp.getCurrentUser();
        if (user != null && "signit".equalsIgnoreCase(user.getConfigs().integrationType)) {
            startSignitIntegration(true);
        }

        // Clearing the dependencies before the state flags ensures the poller and other session
        // objects are gone before the login screen appears.
        ManualDependencyInjection.clear(this);
        mainActivityViewModel.setLoading(false);
        MainApp.getInstance().setBusyState(false);
        MainApp.getInstance().setReadyState(false);
        // Expects the first fragment of the activity to be the navigation host, and its first
        // child to be the visible screen.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().getFragments().get(0);//The main container
        FragmentManager nestedFragmentManager = navHostFragment.getChildFragmentManager();//The Contents view in that container
        Fragment topFragment = nestedFragmentManager.getFragments().get(0);

        // finishLogout runs only when the login screen is not already showing, which stops a
        // second logout from navigating again.
        if (!(topFragment instanceof LoginFragment)) {
            finishLogout();//Run logout commands in superclass
        } //Else user was probably already logged out, do nothing.
        // Re-arms the inactivity dialog for the next session.
        m_loggedOutHandled = false;
    }

    public void addNewIntentListener(OnNewIntentListener listener) {
        // contains uses equals, so the same listener added twice is kept once.
        if (newIntentListeners.contains(listener)) return; //avoid duplicates
        newIntentListeners.add(listener);
    }

    /**
     * Only requests the adapter when the app reports NFC available and no adapter is cached yet.
     */
    public void initNfcAdapter() {
        if (MainApp.getInstance().isNfcAvailable() && nfcAdapter == null) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
    }

    /**
     * The caller name is only used in log lines, to tell which screen asked for dispatch.
     */
    public void enableNfcForegroundDispatch(String caller) {

        // Set pending intent to refresh this screen in discover
        if (nfcAdapter != null) {
            Logger.logInfoWithTag("NFCDebug", "BaseTabHost (" + caller + ") -> enableNFC() -> NFC exists on phone, READ tag on this screen");
            IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            // Targets this same activity with SINGLE_TOP and CLEAR_TOP, so a scanned tag comes
            // back through onNewIntent instead of a new instance.
            Intent NFCintent = new Intent(getApplicationContext(), getClass());
            NFCintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Create a PendingIntent object so the Android system can populate it with the details of the tag when it is scanned.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, NFCintent, PendingIntent.FLAG_MUTABLE);
            // Only ACTION_TAG_DISCOVERED intents are dispatched to this activity while it is in
            // the foreground.
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, new IntentFilter[]{nfcFilter}, null);
        } else {
            Logger.logInfoWithTag("NFCDebug", "BaseTabHost (" + caller + ") -> setNFCDiscover -> NFC Disabled DO NOT READ??");
        }
    }

    /**
     * Returns the tag id as reversed hex, or null for any intent that is not a tag discovery.
     */
    public String readNfcTagId(Intent intent) {
        String tagId = null;
        // Only tag discovery intents carry a tag id
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // The sound plays for every discovered tag, before its id is read.
            MainApp.getInstance().playNfcSound();
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final byte[] id = tag.getId();
            tagId = Utils.bytesToHexReversed(id);
        }
        return tagId;
    }

    /**
     * Asks the platform for a new adapter reference on each call and leaves the cached field
     * unchanged.
     */
    public NfcAdapter getNfcAdapter() {
        if (mainApp.isNfcAvailable())
            return NfcAdapter.getDefaultAdapter(this);
        else
            return null;
    }

    /**
     * Reading consumes the value, so a second call returns an empty string until new data is set.
     */
    public String takePendingScanData() {
        String data = m_pendingScanData;
        m_pendingScanData = "";
        return data;
    }

    /**
     * Each overlay method changes visibility only from the opposite state, so repeated calls do
     * nothing.
     */
    public void hideLoadingOverlay() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The ticket is requested without forcing a refresh; the launch callback only runs once a
     * valid ticket exists and the target package is installed.
     */
    public void startSignitIntegration(boolean logout) {
        fetchSamlTicket(false, true, (samlTicketDto, packageName) ->
                launchEpsilon(samlTicketDto, packageName, logout));
    }

    /**
     * Requires a current user with configs; with polling enabled the overlay is shown before the
     * first unread result arrives.
     */
    public void initSessionServices() {
        ManualDependencyInjection.init(getApplicationContext());
        if (mainApp.getCurrentUser().getConfigs().megafon) {
            mainActivityViewModel.setLoading(true);
            observeMegafonResult();
            startMegafonPolling(MainApp.getInstance().getCurrentUser());
        }
        UserEntity user = mainApp.getCurrentUser();
        // For "signit" users a ticket is requested up front; its result is only logged on failure,
        // and a later fetch can reuse it.
        if ("signit".equalsIgnoreCase(user.getConfigs().integrationType)) {
            RequestUtil.getInstance().requestSamlTicket(false, (resultCode, responseType, serviceResult) -> {
                if (responseType == 2)
                    Logger.logInfoDefault("Something went wrong getting SAML ticket for SignIt integration");
            });
        }
        // Session times are reset last so inactivity is measured from the moment services are
        // ready.
        mainApp.resetSessionTimes();
    }

    public void openEndDrawer() {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * Shows a modal scan prompt; the callback receives the scanned id, or null when a non-tag
     * intent arrives while the dialog is open.
     */
    public void showNfcScanDialog(OnNFCScanListener scanInterface) {

        // Inflating the popup xml for manual NFC
        View layoutView = getLayoutInflater().inflate(R.layout.activity_base_nfc_read, null);

        // Set appearance of popup, builder returns alertDialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(layoutView);
        final AlertDialog alertDialog = dialogBuilder.create();

        //What to do if user cancels the popup
        View btnCancel = layoutView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        // Every way of closing the dialog, by cancel button, scan or back press, passes through
        // here and stops dispatch and intent capture.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Disable nfc discover since this popup is removed now
                disableNfcForegroundDispatch();
                newIntentListener = null;
                dialogInterface.dismiss();
            }
        });

        // The adapter must exist before dispatch can be enabled, so it is fetched first.
        initNfcAdapter();
        enableNfcForegroundIfAvailable();

        //What to do if tag is scanned
        newIntentListener = new OnNewIntentListener() {
            @Override
            public void onIntentReceived(Intent intent) {
                String tagId = readNfcTagId(intent);
                // Dismissing first runs the dismiss listener, which disables dispatch before the
                // caller handles the id.
                alertDialog.dismiss();
                newIntentListener = null;
                scanInterface.onTagScanned(tagId);
            }
        };

        alertDialog.show(); // Displaying the popup
    }

    public void disableNfcForegroundDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    public void removeNewIntentListener(OnNewIntentListener listener) {
        newIntentListeners.remove(listener);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs the callback only with a valid, matching ticket and an installed target app; a single
     * forced refresh is tried when the ticket is missing or invalid.
     */
    public void fetchSamlTicket(boolean forceRefresh, boolean isSignItIntegration, OnSignitIntegrationListener launch) {
        // The user is read once here and checked again inside the callback, because the session
        // can end while the request is in flight.
        UserEntity user = mainApp.getCurrentUser();// Do not pass this to async process. it can be out-of-sync
        if (!hasUserConfigs(user)) { // avoid NPE on logout race conditions
            Logger.logErrorMessage("MainActivity, requestSAMLTicket() - user is null, logging out", true);
            logout(true);
            return;
        }
        // Only "signit" users with a non-empty recipient request a ticket; anyone else gets no
        // callback.
        if (user.getConfigs().integrationType.equalsIgnoreCase("signit") && !user.getConfigs().signItSamlRecipient.isEmpty()) {
            RequestUtil.getInstance().requestSamlTicket(forceRefresh, (resultCode, responseType, serviceResult) -> {
                if (!hasUserConfigs(mainApp.getCurrentUser())) {
                    return;
                }
                // Response type 2 marks a failed request, which is logged and ends the attempt.
                if (responseType == 2) {
                    Logger.logErrorMessage("MainActivity, Something went wrong getting SAML ticket for SignIt integration", true);
                    return;
                }

                SAMLticketDto samlDto = null;
                if (serviceResult != null) {
                    // The ticket arrives wrapped in a cacheable object under the "cached_data" key
                    // of the result bundle.
                    CacheableData samlCacheableDto = (CacheableData) serviceResult.getSerializable("cached_data");
                    if (samlCacheableDto != null) {
                        samlDto = (SAMLticketDto) samlCacheableDto.getObject();
                    }
                }

                //check that app is installed, and check valid time stamp
                if ((samlDto != null && samlDto.isTicketValid() && samlDto.isCorrectUserId())) {
                    String packageName = "com.eris";
                    // When the package is missing, openPlayStore sends the user to the store
                    // instead and the launch is skipped.
                    if (openPlayStore(packageName) && isSignItIntegration) {
                        //Launching Epsilon
                        launch.onTicketReceived(samlDto, "com.eris");
                    }
                } else {
                    //No valid saml ticket, get a new one
                    if (responseType != 500 && !forceRefresh) {
                        // The retry passes forceRefresh true, which fails the guard above on the
                        // next round, so at most one retry is made; a response type of 500 skips
                        // it.
                        fetchSamlTicket(true, isSignItIntegration, launch);
                    }
                }
            });
        }
    }

    /**
     * Does the same as enableNfcForegroundDispatch, but also requires canUseNfc and writes no log
     * lines.
     */
    public void enableNfcForegroundIfAvailable() {
        if (canUseNfc() && nfcAdapter != null) {
            IntentFilter nfcFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            Intent NFCintent = new Intent(this, getClass());
            NFCintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, NFCintent, PendingIntent.FLAG_MUTABLE);
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, new IntentFilter[]{nfcFilter}, null);
        }
    }

    public void setPendingScanData(String scanData) {
        m_pendingScanData = scanData;
    }

    public void showLoadingOverlay() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorToast(String errorMessage) {
        // Error toasts all use the info icon.
        showToast(errorMessage, R.drawable.icon_info_24);
    }

    public void showToast(String toastMessage, int iconDrawable) {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup toastLayoutRoot = findViewById(R.id.toast_layout_root);
        // The custom layout is inflated and attached to the toast below, so it can show an icon
        // next to the text.
        View layout = inflater.inflate(R.layout.toast_custom, toastLayoutRoot);
        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(toastMessage);
        // Passing the history icon leaves the layout's default icon as it is.
        if (iconDrawable != R.drawable.icon_history_24) {
            ImageView toastIcon = layout.findViewById(R.id.toast_icon);
            toastIcon.setImageResource(iconDrawable);
        }

        Toast toast = new Toast(getApplicationContext());
        // The toast is centered vertically and shown for the long duration.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        Logger.logInfoWithTag("MainActivity", "onActivityResult() requestCode=" + p_requestCode);
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The authorization view model is created before the layout so deep-link handling can use
        // it.
        authorizationViewModel = new ViewModelProvider(this).get(AuthorizationViewModel.class);
        Logger.logInfoWithTag("MainActivity", "---> created");

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        loadingLayout = findViewById(R.id.rlLoading);
        // The overlay starts hidden; showLoadingOverlay only changes it from GONE.
        hideLoadingOverlay();

        // Permissions are requested before the view models are created; a refused request with
        // code 0 closes the task.
        requestPermissions();
        initViewModels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the database and the injected dependencies are released together with the activity.
        MODatabase.getDatabase(getApplicationContext()).close();
        ManualDependencyInjection.clear(getApplicationContext());
        Logger.logInfoWithTag("MainActivity", "---> Destroyed");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Deep-link extras can carry a "SIGNIT_ERROR" code; 101 and 102 show messages, 103 leaves
        // the current message, and any other value, including a missing key read as -1, clears it.
        Bundle extras = intent.getExtras();
        if (extras != null) {//Handle any deeplink flags
            switch (extras.getInt("SIGNIT_ERROR", -1)) {
                case 101:
                    mainActivityViewModel.setMessage(getString(R.string.signit_error_101));
                    break;
                case 102:
                    mainActivityViewModel.setMessage(getString(R.string.signit_error_102));
                    break;
                case 103:
                    break;
                default:
                    mainActivityViewModel.setMessage("");
            }
        }

        // The SAML deep link is only parsed when the stored setting is exactly "True".
        if (MainApp.getInstance().getStoredString("SamlSingleSignOnUseAppDeepLink").equals("True")) {
            handleSamlDeepLink(intent);
        }

        // While the NFC dialog is open only its listener gets the intent; otherwise every
        // registered listener receives it.
        if (newIntentListener != null) {
            newIntentListener.onIntentReceived(intent);
        } else {// If no reading dialog exists, inform all listeners that a new intent came along
            for (OnNewIntentListener listener : newIntentListeners) {
                listener.onIntentReceived(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // These observers are added again in onResume, so removing them here avoids duplicates and
        // stops dialogs while paused.
        MainApp.getInstance().getBusyLiveData().removeObservers(this);
        MainApp.getInstance().getDisconnectedLiveData().removeObservers(this);

        Logger.logInfoDefault("Megafon MainActivity onPause");
        ManualDependencyInjection injection = ManualDependencyInjection.getInstance();
        // The injector is null after a logout has cleared it, so polling is stopped only when it
        // still exists.
        if (injection != null)
            injection.getMegafonPoller().stopPolling();

        mainApp.saveCacheToDisk();

        // Both receivers are registered in onResume and unregistered here, so registration stays
        // matched with the visible lifetime.
        if (reminderReceiver != null) {
            unregisterReceiver(reminderReceiver);
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionRequestsUtil.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {

        // Shows the inactivity logout dialog when the flag is set.
        MainApp.getInstance().getDisconnectedLiveData().observe(this, disconnect -> {
            if (disconnect) handleInactivityLogout();
        });
        super.onResume();

        // Opening the drawer marks a dialog as visible in the view model, and closing it clears
        // the flag and hides the keyboard.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Logger.logInfoDefault("Megafon drawer opened");
                mainActivityViewModel.setDialogVisible(true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                Utils.hideKeyboard(MainActivity.this, drawerView);
                Logger.logInfoDefault("Megafon drawer closed");
                mainActivityViewModel.setDialogVisible(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }
        });

        // Set up the custom BroadcastReceivers
        ContextCompat.registerReceiver(getContext(), reminderReceiver, new IntentFilter("se.priratia.QUEUE_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // One receiver instance serves both actions, but its onReceive only reacts to the
        // task-step reminder.
        ContextCompat.registerReceiver(getContext(), reminderReceiver, new IntentFilter("se.priratia.REMIND_TASK_STEPS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Replaced with a new receiver on each resume, which onPause unregisters.
        registerConnectivityReceiver();

        if (getNfcAdapter() != null) {//Foreground dispatch is enabled again on every resume
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE);
            // Null filters and tech lists make the platform deliver every tag to this activity as
            // ACTION_TAG_DISCOVERED.
            getNfcAdapter().enableForegroundDispatch(this, mPendingIntent, null, null);
        }

        // Set card reader button icon
        ImageView status = findViewById(R.id.no_nfc);
        // The no-NFC indicator shows when there is no adapter or NFC is off, and hides only when
        // an adapter exists and is enabled.
        if (status != null) {
            if (mainApp.isNfcAvailable())
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                status.setVisibility(View.VISIBLE);
            } else if (nfcAdapter.isEnabled()) {
                status.setVisibility(View.GONE);
            } else {
                status.setVisibility(View.VISIBLE);
            }
        }

        // With no signed-in user, polling is not restarted.
        if (mainApp.getCurrentUser() == null) return;
        if (mainApp.getCurrentUser().getConfigs().megafon) {
            startMegafonPolling(MainApp.getInstance().getCurrentUser());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created here so it exists before onResume registers it; the reminder text comes from the
        // "AlarmString" extra.
        reminderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("se.priratia.REMIND_TASK_STEPS")) {
                    //Show reminder popup
                    String alarmMessage = intent.getStringExtra("AlarmString");
                    NotifyDialog.showDialog(getSupportFragmentManager(), getString(R.string.taskstep_alarm_notification_title), alarmMessage);
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Detect when user has touched the screen to avoid automatic inactivity logout
        mainApp.markUpdated();
    }

    /**
     * The delegation view model is created only to scope it to this activity; the others are kept
     * for later use.
     */
    private void initViewModels() {
        // Initialize live data models to observe.
        new ViewModelProvider(this).get(DelegationViewModel.class);
        toolbarInfoViewModel = new ViewModelProvider(this).get(ToolbarInfoViewModel.class);
        megafonViewModel = new ViewModelProvider(this).get(MegafonViewModel.class);
        mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
    }

    /**
     * Builds an explicit intent for the named activity in the target package, with the ticket, its
     * expiry in epoch millis, the calling package and the logout flag.
     */
    private void launchEpsilon(SAMLticketDto samlTicketDto, String packageName, boolean isLoggingOut) {
        Intent intent = new Intent("Epsilon");
        intent.putExtra("SAML-Ticket", samlTicketDto.getSamlTicket());
        intent.putExtra("SAML-expirationDate", samlTicketDto.getExperationTime().getTime());
        intent.putExtra("Eplsilon-package-name", "se.priratia.mobilomsorg");
        intent.putExtra("EPSILON_LOGOUT", isLoggingOut);
        // NEW_TASK starts the target in its own task, and INCLUDE_STOPPED_PACKAGES lets the intent
        // reach a package that has been stopped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setComponent(new ComponentName(packageName, "com.eris.pepsi.EpsilonActivity"));

        startActivity(intent);
    }

    private void startMegafonPolling(UserEntity user) {
        // Defaults of 30 and 45 seconds apply only when no user is given; otherwise both intervals
        // come from the user's configs.
        int pollIntervalSeconds = 30;
        int capabilitiesIntervalSeconds = 45;
        if (user != null) {
            ConfigEntity configEntity = user.getConfigs();
            pollIntervalSeconds = configEntity.megafonPollMessagesInterval;
            capabilitiesIntervalSeconds = configEntity.megafonPollConversationOverviewInterval;
        }

        // The injector is created again if a logout cleared it, so the poller lookup below has an
        // instance.
        if (ManualDependencyInjection.getInstance() == null)
            ManualDependencyInjection.init(getApplicationContext());

        int finalRefreshSeconds = pollIntervalSeconds;
        int finalCapabilitiesSeconds = capabilitiesIntervalSeconds;
        // The preference flag is passed to the poller, which decides itself how to treat disabled
        // polling.
        ManualDependencyInjection.getInstance().getMegafonPoller().startPolling(finalRefreshSeconds, finalCapabilitiesSeconds, mainApp.getPreferenceBoolean("pref_disable_megafon_polling"));
    }

    private void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        toolbarInfoViewModel.setUnreadCount(unreadCount);
    }

    private void requestPermissions() {
        permissionRequestsUtil = new PermissionRequestsUtil(this, new PermissionRequestsUtil.OnPermissionRequestsListener() {
            @Override
            public void onPermissionResult(int requestCode) {
                // Request code 0 from the permission helper ends the app and removes its task.
                if (requestCode == 0)
                    finishAndRemoveTask();
            }
        });
        permissionRequestsUtil.checkPermissions();
    }

    private void registerConnectivityReceiver() {
        // Connection changes update the stored disconnect time and the toolbar badge visibility.
        connectivityReceiver = new InternetConnectivityChangeReceiver(new OnInternetConnectivityChangeListener() {
            @Override
            public void onConnected() {
                //is connected:
                MainApp.getInstance().clearDisconnectTime();
                toolbarInfoViewModel.setBadgeVisible(true);
            }

            @Override
            public void onDisconnected() {
                //is NOT connected
                MainApp.getInstance().saveDisconnectTime();
                toolbarInfoViewModel.setBadgeVisible(false);
            }
        });
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void setDrawerLocked(boolean locked) {
        // A locked drawer is held closed; unlocking allows both swipe and code to open it.
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void handleSamlDeepLink(Intent intent) {
        // Only intents with a data URI can carry the SAML parameters.
        if (intent.getDataString() == null) return;
        Uri uri = Uri.parse(intent.getDataString());

        // Query parameters can only be read from hierarchical URIs, so opaque URIs are skipped.
        if (uri != null && uri.isHierarchical()) {
            // All three parameters must be present; a partial link is ignored and no response is
            // posted.
            if (uri.getQueryParameter("auth_token") != null &&
                    uri.getQueryParameter("userName") != null &&
                    uri.getQueryParameter("companyCode") != null) {
                String authToken = uri.getQueryParameter("auth_token");
                String companyCode = uri.getQueryParameter("companyCode");
                String userName = uri.getQueryParameter("userName");
                SAMLResponseEntity samlResponseEntity = new SAMLResponseEntity();
                SAMLUserEntity samlUserEntity = new SAMLUserEntity();
                samlUserEntity.setUserName(userName);
                samlUserEntity.setAuthToken(authToken);
                samlUserEntity.setCompanyCode(companyCode);
                samlResponseEntity.data = samlUserEntity;
                // The view model receives a response built from the link, the same form a server
                // response has.
                authorizationViewModel.setSamlResponse(samlResponseEntity);
            }
        }
    }

    @Override
    public void onDownloadResult(IHttpFileDownloaderWorker.Response response) {
        // Statuses other than canceled, error and complete are ignored.
        switch (response.getStatus()) {
            case DOWNLOAD_CANCELED:
                Toast.makeText(getContext(), getString(R.string.download_cancel), Toast.LENGTH_LONG).show();
                break;
            case DOWNLOAD_ERROR:
                Logger.logError("LoginScreen -> onPostExecute -> DOWNLOAD_ERROR", response.getError(), true);
                Toast.makeText(getContext(), getString(R.string.download_error) + ": " + response.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case DOWNLOAD_COMPLETE:
                try {
                    // The downloader is told the download is finished before installation starts.
                    RequestUtil.getInstance().finishDownload();
                    File file = new File(new File(getFilesDir(), "MobilOmsorg"), "mo.apk");
                    // From Android 7.0 a file URI cannot be shared with another app, so the APK is
                    // exposed through the app's file provider with a read grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//From Android 7.0 the file must be shared through a content URI
                        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(installIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    // Any failure while building or starting the install intent is logged and
                    // reported with a toast.
                    Logger.logWithReporting("MainActivity installNewAppVersion()", e, true, true);
                    Toast.makeText(getContext(), getString(R.string.install_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void logout(boolean shouldLogout) {
        // The base class logout runs first, then the session is cleared and the login screen
        // shown.
        super.logout(shouldLogout);
        logoutUser();
    }
}
