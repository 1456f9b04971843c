/*
 * Robolectric tests that drive the app's login flows end to end through an AppDriver: password,
 * offline, single sign-on through a WebView bridge and through a browser link, BankID through
 * AppAuth, tag and PIN, forced tag registration, inactivity logout, the update offer, background
 * survival, task-step reminders and the NFC read dialog. Each test gets a fresh driver in start()
 * and hands it to app.stop() in stop(). The small helpers wrap the driver's waiting and clicking,
 * so each test reads as user steps followed by checks on the navigation destination, toasts,
 * dialogs or MainApp's current user. Tests also read or change shared state directly: MainApp's
 * singleton preferences and cache, and the stub server behind app.stub, which one test stops.
 */
package se.priratia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.gson.Gson;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.SSOFragment;
import se.priratia.dialogs.NotifyDialog;
import se.priratia.mobilomsorg.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    /** Bertil's tag 04A1B2C3D4 as the reader gives its bytes (the app reads them reversed). */
    private static final byte[] BERTIL_TAG = {(byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1, 0x04};

    /**
     * Replaced before every test and stopped after it, so each test starts from a new driver.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception
    {
        app = new AppDriver();
    }

    @After
    public void stop()
    {
        app.stop();
    }

    private void awaitToast(int id)
    {
        // The string is resolved once, outside the lambda, and only the text of the newest toast
        // is compared on each poll.
        String text = app.activity.getString(id);
        AppDriver.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitMainMenu()
    {
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
    }

    private void typePin(String pin)
    {
        // Each digit button is found by a view tag equal to that digit, and "ok" submits: "1234"
        // clicks tags 1, 2, 3 and 4, then ok.
        for (char c : pin.toCharArray())
            clickTag(String.valueOf(c));
        clickTag("ok");
    }

    private void clickTag(String tag)
    {
        // findViewWithTag returns null when no view has the tag, so a missing button ends in a
        // NullPointerException here. Idling afterwards lets work posted by the click run before
        // the next key.
        app.shown().requireView().findViewWithTag(tag).performClick();
        AppDriver.idle();
    }

    @Test
    public void wrongInputGivesTheAppsMessage()
    {
        app.logIn("demo", "anna", "wrong");
        awaitToast(R.string.wrong_user_pass);

        app.logIn("nosuchcompany", "anna", "anna123");
        awaitToast(R.string.wrong_company_code);

        // An empty company code is refused before anything else happens: the toast is read at once
        // without waiting, and the destination stays the login screen.
        app.type(R.id.tietCompanyCode, "");
        app.click(R.id.btnLoginBankID);
        assertEquals(app.activity.getString(R.string.company_code_required), AppDriver.lastToast());
        assertEquals(R.id.loginFragment, app.destination());

        // BankID with a company code the server doesn't know: the loading overlay goes away and
        // the app says the code is wrong.
        app.type(R.id.tietCompanyCode, "nosuchcompany");
        app.click(R.id.btnLoginBankID);
        awaitToast(R.string.wrong_company_code);
        assertEquals(View.GONE, app.activity.findViewById(R.id.rlLoading).getVisibility());
    }

    @Test
    public void offlineLoginAfterOneOnlineLogin()
    {
        app.logIn("demo", "anna", "anna123");
        awaitMainMenu();
        app.activity.finishLogout();
        AppDriver.idle();
        assertEquals(R.id.loginFragment, app.destination());

        // The first online login comes first because the offline login below is expected to
        // succeed only after it; with the stub server stopped, the same credentials still reach
        // the main menu.
        app.stub.stop();
        app.logIn("demo", "anna", "anna123");
        awaitMainMenu();

        app.activity.finishLogout();
        AppDriver.idle();
        // While the server is down, a wrong password ends in the network-error toast, not the
        // wrong-password one.
        app.logIn("demo", "anna", "not-her-password");
        awaitToast(R.string.network_error);
    }

    @Test
    public void hiddenUserNamesAndTheModeSelector()
    {
        // "#url#" as the user name with an empty password is answered with the URL-reset toast.
        app.logIn("demo", "#url#", "");
        awaitToast(R.string.URL_reset);

        // The company code is stored first, so the check that "#code#" empties it shows a real
        // change; the company code field then becomes visible.
        MainApp.getInstance().setPreferenceSettingsString("companycode", "demo");
        app.logIn("demo", "#code#", "");
        assertEquals("", MainApp.getInstance().getPreferenceString("companycode"));
        assertEquals(View.VISIBLE, app.view(R.id.tilCompanyCodeLayout).getVisibility());

        // Clicking the stage radio button changes MainApp's mode at once; no idling is needed
        // before the check.
        app.click(R.id.rbStage);
        assertEquals(MainApp.MODE.STAGE, MainApp.getInstance().getMode());
    }

    @Test
    public void singleSignOnThroughTheBridge() throws Exception
    {
        app.type(R.id.tietCompanyCode, "demo");
        app.click(R.id.btnLoginSSO);
        AppDriver.await(() -> app.shown() instanceof SSOFragment);

        // The page the user ends on after signing in, and what its getSAMLResponse() returns.
        String assertion = app.stub.getBaseUrl() + "saml/assertion?companyCode=demo&username=anna&password=anna123";
        String page;
        // The page is fetched from the stub server, then the string literal in its script is found
        // by the regex.
        try (InputStream in = new URL(assertion).openStream())
        {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page's script returns the JSON as a string literal.
        Matcher literal = Pattern.compile("return\\s+(\".*\");", Pattern.DOTALL).matcher(page);
        assertTrue(literal.find());
        // Gson reads the quoted literal as a JSON string and undoes its escapes, so json holds the
        // raw text the script returns.
        String json = new Gson().fromJson(literal.group(1), String.class);

        WebView webView = (WebView) app.view(R.id.webView);
        // onPageFinished is fired for the assertion URL as the WebView would fire it. The object
        // the fragment registered under the JavaScript name "android" is then called directly with
        // the JSON.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, assertion);
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        Method onSamlResponse = bridge.getClass().getMethod("onSAMLResponse", String.class);
        // getMethod finds only public methods, and setAccessible lets the reflective call through
        // even when the bridge's class is not accessible from this package.
        onSamlResponse.setAccessible(true);
        onSamlResponse.invoke(bridge, json);

        awaitMainMenu();
        assertEquals("Anna", MainApp.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void singleSignOnInTheBrowserLinksBackToTheApp() throws Exception
    {
        app.type(R.id.tietCompanyCode, "sso");
        app.click(R.id.btnLoginSSO);
        // A one-element array lets the lambda keep the intent it takes. getNextStartedActivity
        // removes each intent it returns, so intents started before the ACTION_VIEW one are used
        // up while polling.
        Intent[] started = new Intent[1];
        AppDriver.await(() -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));

        // The user signs in on the page the browser shows; it answers with the link to the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.stub.getBaseUrl()
                + "saml/assertion?companyCode=sso&username=dora&password=dora123").openConnection();
        // Redirects are not followed, so the Location header holds the app link itself.
        connection.setInstanceFollowRedirects(false);
        Uri link = Uri.parse(connection.getHeaderField("Location"));
        // The browser was sent to the saml/start address for this company code.
        assertTrue(started[0].getDataString().contains("saml/start?companyCode=sso"));
        // The link is delivered to the running activity through newIntent, as when the browser
        // hands control back.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, link));

        awaitMainMenu();
        assertEquals("Dora", MainApp.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void bankIdLogin() throws Exception
    {
        // A browser on the phone, which AppAuth opens for the identification.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        // The package, its activity and an http/https VIEW filter with BROWSABLE and DEFAULT are
        // all registered, so that a browser can be resolved for the identification.
        shadowOf(app.activity.getPackageManager()).installPackage(browser);
        ComponentName browserActivity = new ComponentName(browser.packageName, "com.example.browser.Main");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(browserActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(browserActivity, filter);

        app.type(R.id.tietCompanyCode, "demo");
        app.click(R.id.btnLoginBankID);
        Intent[] started = new Intent[1];
        // The intent carrying the serialized "authRequest" extra is the one the test wants;
        // intents started before it are taken from the queue and skipped.
        AppDriver.await(() -> (started[0] = shadowOf(app.activity).getNextStartedActivity()) != null
                && started[0].hasExtra("authRequest"));

        // The user identifies in the browser; the identity service redirects back with a code.
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started[0].getStringExtra("authRequest"));
        // The request's own URI, with a username parameter added, is fetched without following
        // redirects, so the Location header is the redirect to the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.toUri().buildUpon()
                .appendQueryParameter("username", "anna").build().toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        // AuthorizationResponse.Builder parses the redirect against the original request, and
        // toIntent packs it as a result. It is delivered straight to the shown login fragment with
        // request code 1337 and RESULT_OK.
        Intent result = new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
        Fragment login = app.shown();
        login.onActivityResult(1337, Activity.RESULT_OK, result);

        awaitMainMenu();
        assertEquals("Anna", MainApp.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void tagAndPinLogin()
    {
        app.type(R.id.tietCompanyCode, "demo");
        // With a company code typed, scanning a known tag goes straight to the numpad; the check
        // runs without waiting.
        app.scanTag(BERTIL_TAG);
        assertEquals(R.id.numpadFragment, app.destination());

        typePin("1234");
        awaitMainMenu();
        assertEquals("Bertil", MainApp.getInstance().getCurrentUser().getFirstName());
    }

    @Test
    public void forcedTagRegistration()
    {
        app.logIn("demo", "cecilia", "cecilia123");
        // This user's login stops at the two-factor screen instead of the main menu.
        AppDriver.await(() -> app.destination() == R.id.twoFactorFragment);

        // A tag another user has is refused.
        app.scanTag(BERTIL_TAG);
        // A tag another user owns still reaches the PIN step; it is refused only after the PIN is
        // submitted.
        assertEquals(R.id.numpadFragment, app.destination());
        typePin("5555");
        awaitToast(R.string.existing_RFID);

        // After the refusal, the app returns to the two-factor screen, where a fresh four-byte tag
        // with the same PIN is accepted.
        AppDriver.await(() -> app.destination() == R.id.twoFactorFragment);
        app.scanTag(new byte[]{0x11, 0x22, 0x33, 0x44});
        typePin("5555");
        awaitToast(R.string.pincode_updated);
    }

    @Test
    public void inactivityLogsOut()
    {
        app.logIn("demo", "anna", "anna123");
        awaitMainMenu();

        // The user's appSession setting is 20 minutes; a touch within it starts it anew.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        long now = SystemClock.uptimeMillis();
        // The touch goes through the activity's dispatchTouchEvent with the current uptime, the
        // same path real input takes.
        app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertNull(ShadowDialog.getLatestDialog());
        // Six more minutes make 21 minutes since the touch, past the 20-minute session, so the
        // logged-out dialog appears. Without the touch, the two 15-minute spans would already
        // total 30 minutes of idle time.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.activity.getString(R.string.logged_out), shadowOf(dialog).getTitle().toString());
        // Confirming the dialog returns the app to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(R.id.loginFragment, app.destination());
    }

    @Test
    public void updateOfferAfterLogin()
    {
        // The cast holds only when the factory returns the fake manager in this test setup. The
        // update is offered as version code 2, of immediate type.
        FakeAppUpdateManager store = (FakeAppUpdateManager) AppUpdateManagerFactory.create(app.activity);
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);

        app.logIn("demo", "anna", "anna123");
        awaitMainMenu();
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.new_version), shadowOf(offer).getTitle().toString());

        // "Ja", answered on the main menu, starts the update.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(store.isImmediateFlowVisible());
    }

    @Test
    public void sessionSurvivesBackgroundAndForeground()
    {
        app.logIn("demo", "anna", "anna123");
        awaitMainMenu();

        // Pause and stop, two seconds of idle time, then start and resume again: afterwards the
        // user and the main menu must both be unchanged.
        app.controller.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        app.controller.start().resume();
        AppDriver.idle();

        assertEquals("Anna", MainApp.getInstance().getCurrentUser().getFirstName());
        assertEquals(R.id.navigationFragment, app.destination());
    }

    @Test
    public void taskStepReminder()
    {
        // Bertil's medication visit started an hour ago; its signing step reminds 10 minutes
        // before the middle of its 60-minute window.
        app.logIn("demo", "bertil", "bertil123");
        awaitMainMenu();
        // The clock is only moved once the "tasklist" cache entry exists, since the reminder is
        // computed from the visit list.
        AppDriver.await(() -> MainApp.getInstance().getCacheData("tasklist") != null);
        // The reminder check runs once a minute.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AppDriver.await(() -> app.activity.getSupportFragmentManager().findFragmentByTag("NotifyDialog") != null);
        NotifyDialog reminder = (NotifyDialog) app.activity.getSupportFragmentManager().findFragmentByTag("NotifyDialog");
        assertEquals(app.activity.getString(R.string.taskstep_alarm_notification_title), reminder.requireArguments().getString("title"));
        assertTrue(reminder.requireArguments().getString("message").contains("Olof Berg"));

        // Once: the visit list read anew (back from the client) keeps the step reminded.
        reminder.getDialog().findViewById(android.R.id.button1).performClick();
        // Opening client 502 and going back re-reads the visit list. awaitRequestsDone before and
        // after the next minute's check lets the reload and that check finish before the test
        // checks that no new dialog appeared.
        app.openClient(502);
        app.activity.onBackPressed();
        awaitMainMenu();
        AppDriver.awaitRequestsDone();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AppDriver.awaitRequestsDone();
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("NotifyDialog"));
    }

    @Test
    public void nfcReadDialogHandsOnTheTag()
    {
        String[] read = new String[1];
        // The callback writes into a one-element array the lambda can change; nothing arrives
        // until a tag is scanned.
        app.activity.showNfcScanDialog(tag -> read[0] = tag);
        assertNull(read[0]);
        app.scanTag(BERTIL_TAG);
        assertEquals("04A1B2C3D4", read[0]);
    }
}
