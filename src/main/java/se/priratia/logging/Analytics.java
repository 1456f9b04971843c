/*
 * Wraps Firebase Analytics and Crashlytics behind one lazily created singleton. Sign-in methods
 * update a shared UserIdentifier and then push its toString as the Crashlytics user id. The log
 * methods build Bundles of j_-prefixed parameters and send them as Firebase events, and the
 * combined methods under "bigger operations" do both. The identifier can be saved as JSON and
 * brought back with loadUserIdentifier, which only takes effect while the current identifier is
 * still untouched. MainApp.getInstance() must be ready before the first getInstance call, because
 * the constructor reads its application context.
 */
package se.priratia.logging;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

import se.priratia.MainApp;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.Utils;

public class Analytics {
    /**
     * Created on the first getInstance call and reused afterwards, so the Firebase handle and the
     * user identifier are shared by every caller.
     */
    private static Analytics instance;
    private FirebaseAnalytics firebaseAnalytics;
    private CurrentSupport currentSupport;
    private UserIdentifier userIdentifier;

    public static Analytics getInstance() {
        if (Analytics.instance == null) {
            Analytics.instance = new Analytics();
        }
        return Analytics.instance;
    }



    private Analytics() {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(MainApp.getInstance().getApplicationContext());
        this.currentSupport = new CurrentSupport();
        this.userIdentifier = new UserIdentifier();
    }

    /**
     * Crashlytics only gets the identifier's toString, so each change to name, company, status,
     * offline flag or message must be followed by this call before it shows in crash reports.
     */
    private void updateCrashlyticsUser() {
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier.toString());
    }

    /**
     * Maps android.util.Log levels to logcat's one-letter codes, and any unknown level falls back
     * to "V".
     */
    private String priorityString(int priority) {
        switch (priority) {
            case Log.ASSERT:
                return "A";
            case Log.DEBUG:
                return "D";
            case Log.ERROR:
                return "E";
            case Log.INFO:
                return "I";
            case Log.VERBOSE:
                return "V";
            case Log.WARN:
                return "W";
            default:
                return "V";
        }
    }
    public void logWithPriority(int priority, String tag, String message) {
        // For example, Log.WARN with tag "Net" and message "timeout" writes "W/Net: timeout" to
        // the Crashlytics log.
        logToCrashlytics(priorityString(priority) + "/" + tag + ": " + message);
    }
    public void logToCrashlytics(String text) {
        FirebaseCrashlytics.getInstance().log(text);
    }

    public void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }


    //region "set properties and user data (crashlytics)"
    public void setUserSignIn(String companyCode, String username, boolean successful, String message, boolean isOffline) {
        // Sets all the sign-in fields at once, and the message may be null. Calling
        // updateCrashlyticsUser at the end sends one combined identity rather than several partial
        // ones.
        userIdentifier.setUsername(username);
        userIdentifier.setCompanyCode(companyCode);
        userIdentifier.setSignInStatus(successful ? UserIdentifier.SIGN_IN_STATUS_SUCCESSFUL : UserIdentifier.SIGN_IN_STATUS_UNSUCCESSFUL);
        userIdentifier.setOffline(isOffline);
        userIdentifier.setMessage(message);
        updateCrashlyticsUser();
    }

    public void setCompanyCode(String companyCode) {
        userIdentifier.setCompanyCode(companyCode);
        updateCrashlyticsUser();
    }

    public void setSignInAttempt(String companyCode, String username) {
        userIdentifier.setUsername(username);
        userIdentifier.setCompanyCode(companyCode);
        // Marks the attempt before any result is known, and a later setUserSignIn replaces the
        // status with successful or unsuccessful.
        userIdentifier.setSignInStatus(UserIdentifier.SIGN_IN_STATUS_ATTEMPT);
        updateCrashlyticsUser();
    }
    //endregion

    //region "firebase main events"

    public void logEvent(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
    }

    public void logEnterBackground(String mainAppReference) {
        Bundle params = new Bundle();
        params.putString("j_main_app_reference", mainAppReference);
        logEvent("j_enter_background", params);
    }

    public void logEnterForeground(boolean dataReloadRequired, String mainAppReference) {
        Bundle params = new Bundle();
        params.putBoolean("j_session_data_requires_reload", dataReloadRequired);
        params.putString("j_main_app_reference", mainAppReference);
        logEvent("j_enter_foreground", params);
    }

    /**
     * Unlike the other event helpers, the caller chooses the event name here, and only the
     * connectivity flag is attached.
     */
    public void logConnectivity(String eventName, boolean isInternetAvailable) {
        Bundle params = new Bundle();
        params.putBoolean("j_internet_connectivity", isInternetAvailable);
        firebaseAnalytics.logEvent(eventName, params);
    }
    //endregion

    //region "firebase main events"
    public void logLogIn(String companyCode, String username, boolean successful, String message, boolean isOffline) {
        // Uses the same j_log_in event name as logLogInButtonClick. This one carries j_successful
        // and j_offline_sign_in, and adds j_message only when the message is non-null.
        Bundle params = new Bundle();
        params.putString("j_company_code", companyCode);
        params.putString("j_username", username);
        params.putBoolean("j_successful", successful);
        params.putBoolean("j_offline_sign_in", isOffline);
        if (message != null) {
            params.putString("j_message", message);
        }
        firebaseAnalytics.logEvent("j_log_in", params);
    }

    public void logLogInButtonClick(String companyCode, String username) {
        Bundle params = new Bundle();
        params.putString("j_company_code", companyCode);
        params.putString("j_username", username);
        // The j_button_click parameter is what tells a click apart from a sign-in result under the
        // shared j_log_in event name.
        params.putString("j_button_click", "sign-in-button");
        firebaseAnalytics.logEvent("j_log_in", params);
    }

    public void logError(String message, Throwable throwable) {
        // The tag is null here, so the Crashlytics line reads "E/null: " followed by the message.
        logWithPriority(Log.ERROR, null, message);
        recordException(throwable);
    }
    //endregion

    public CurrentSupport getCurrentSupport() {
        return currentSupport;
    }

    public String serializeUserIdentifier() {
        // Gson writes every non-transient field, so the modified flag and the pairs list are saved
        // along with the user data.
        return JSONUtil.getInstance().getGson().toJson(this.userIdentifier);
    }



    //region "bigger operations"

    public void setUserSignInAndLog(String companyCode, String username, boolean successful, String message, boolean isOffline) {
        // The Crashlytics identity is updated before the Firebase event is sent, so a crash during
        // logging still carries the new sign-in state.
        setUserSignIn(companyCode, username, successful, message, isOffline);
        logLogIn(companyCode, username, successful, message, isOffline);
    }

    public void logSignInAttempt(String companyCode, String username) {
        setSignInAttempt(companyCode, username);
        logLogInButtonClick(companyCode, username);
    }
    //endregion

    public void loadUserIdentifier(String data) {
        // Restores only when no setter has touched the current identifier and the data is not
        // blank, so saved state never overwrites values set in this session. The restored object
        // replaces the old one entirely.
        if (!this.userIdentifier.isModified() && !Utils.isBlank(data)) {
            this.userIdentifier = JSONUtil.getInstance().getGson().fromJson(data, UserIdentifier.class);
            updateCrashlyticsUser();
        }
    }

    public void logCurrentScreen(WeakReference<Fragment> fragment) {
        // Firebase gets the simple class name as the screen name, the fully qualified name as the
        // class override, and the fragment's host activity.
        String className = fragment.get().getClass().getName();
        firebaseAnalytics.setCurrentScreen(fragment.get().getActivity(), fragment.get().getClass().getSimpleName(), className);
    }
}
