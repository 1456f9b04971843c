/*
 * Tests the clients tab reached from the main menu. One test searches the list and dials a client.
 * The other logs in a user whose configs name the signing app, installs that package, and checks
 * the intent the toolbar button starts. It then expires the cached SAML ticket and clicks again to
 * show that a fresh ticket is fetched. page() and clients() find the list inside the
 * ClientListFragment child of the shown fragment, so they work only after the tab has been opened.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.entities.SAMLticketDto;
import se.priratia.fragments.menus.mainmenu.ClientListFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.JSONUtil;

/**
 * The clients tab lists the stand-in's clients, filters them by the search text and dials a
 * client's number; the signing-app button sends that app a SAML ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private View page()
    {
        for (Fragment f : app.shown().getChildFragmentManager().getFragments())
            if (f instanceof ClientListFragment)
                return f.requireView();
        // The tab has not been opened, or its fragment is not among the shown fragment's children.
        throw new AssertionError("no clients page");
    }

    private ListView clients()
    {
        return page().findViewById(R.id.list_generic_view);
    }

    @Test
    public void searchAndCall() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> clients().getAdapter() != null && clients().getAdapter().getCount() == 2);

        ((EditText) page().findViewById(R.id.list_generic_input_search)).setText("Olof");
        AppDriver.await(() -> clients().getAdapter().getCount() == 1);

        ListView list = clients();
        // The ListView is measured and laid out by hand at 1080 by 1920, so that its rows exist as
        // child views; without a layout pass, getChildAt(0) has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ivPhone).performClick();
        Intent call = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the client's number as a tel: URI, spaces kept.
        assertEquals("tel:010-100 02", call.getData().toString());
    }

    @Test
    public void signingAppButtonSendsTheSamlTicket() throws Exception
    {
        // bertil's configs name the signing app integration; the app is installed.
        PackageInfo signingApp = new PackageInfo();
        signingApp.packageName = "com.eris";
        // The package goes into the application's package manager before the driver starts, so the
        // app finds the signing app installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(signingApp);
        app = new AppDriver();
        app.logIn("demo", "bertil", "bertil123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> clients().getAdapter() != null);

        ArrayList<View> found = new ArrayList<>();
        // The button is found by a content description equal to toolbar_signit, searched only
        // inside the top toolbar.
        page().findViewById(R.id.toolbarTop).findViewsWithText(found, app.activity.getString(R.string.toolbar_signit), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next call returns that same
        // intent.
        AppDriver.await(() -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent sent = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals("Epsilon", sent.getAction());
        assertEquals("com.eris", sent.getComponent().getPackageName());
        assertTrue(sent.getLongExtra("SAML-expirationDate", 0) > System.currentTimeMillis());
        assertTrue(sent.getStringExtra("SAML-Ticket").length() > 0);

        // Once the kept ticket has expired, the button fetches a fresh one and still starts the app.
        Gson gson = JSONUtil.getInstance().getGson();
        // The cached ticket is turned into a JSON tree and its NotOnOrAfter is replaced by
        // Date(0). It is stored back under the same key with the same cache argument 10, so the
        // next click meets an expired ticket.
        JsonObject expired = gson.toJsonTree(MainApp.getInstance().getCacheData("samlticket").getObject()).getAsJsonObject();
        expired.add("NotOnOrAfter", gson.toJsonTree(new Date(0)));
        MainApp.getInstance().storeCacheData(new CacheableData("samlticket", gson.fromJson(expired, SAMLticketDto.class), 10));
        found.get(0).performClick();
        AppDriver.await(() -> Shadows.shadowOf(app.activity).peekNextStartedActivity() != null);
        // The new intent's expiry lies in the future, which the expired ticket's could not.
        assertTrue(Shadows.shadowOf(app.activity).getNextStartedActivity().getLongExtra("SAML-expirationDate", 0) > System.currentTimeMillis());
    }
}
