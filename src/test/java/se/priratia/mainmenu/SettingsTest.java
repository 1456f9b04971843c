/*
 * Tests the settings tab. A check box is clicked and its new value is read back from the
 * "CarePrefsFile" shared preferences. Then "pref_init_tag_login" starts tag registration: a tag is
 * scanned and a PIN typed on the numpad, and the user's record in the stub server must hold both.
 * A synchronous test WorkManager is installed before the driver is built, so the queued PIN update
 * runs on the calling thread.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.fragments.menus.mainmenu.SettingsFragment;
import se.priratia.mobilomsorg.R;

/**
 * The settings tab: its check boxes are kept in "CarePrefsFile", and "NFC tag login" gives the
 * user the scanned tag with a PIN in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private SettingsFragment openSettings()
    {
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(4).performClick();
        AppDriver.idle();
        for (Fragment f : app.shown().getChildFragmentManager().getFragments())
            if (f instanceof SettingsFragment)
                return (SettingsFragment) f;
        throw new AssertionError("no settings page");
    }

    private void clickTag(String tag)
    {
        app.shown().requireView().findViewWithTag(tag).performClick();
        AppDriver.idle();
    }

    @Test
    public void checkBoxIsKeptAndTagLoginRegistersTheTag() throws Exception
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(MainApp.getInstance(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        SettingsFragment settings = openSettings();

        CheckBoxPreference hideDone = settings.findPreference("pref_hide_done_visits");
        // The starting value is read rather than assumed, so the check holds either way. The old
        // value is the default, so a key that was never written fails.
        boolean before = hideDone.isChecked();
        hideDone.performClick();
        AppDriver.idle();
        assertEquals(!before, MainApp.getInstance().getSharedPreferences("CarePrefsFile", Context.MODE_PRIVATE)
                .getBoolean("pref_hide_done_visits", before));

        settings.findPreference("pref_init_tag_login").performClick();
        AppDriver.idle();
        app.scanTag(new byte[]{0x55, 0x66, 0x77, 0x01});
        AppDriver.await(() -> app.destination() == R.id.numpadFragment);
        // The PIN buttons are found by their view tags, with "ok" last, the same as on the login
        // numpad.
        for (char c : "2468".toCharArray())
            clickTag(String.valueOf(c));
        clickTag("ok");
        String updated = app.activity.getString(R.string.pincode_updated);
        // The check waits until the network is up and the newest toast confirms the PIN.
        AppDriver.await(() -> AppDriver.networkUp() && updated.equals(ShadowToast.getTextOfLatestToast()));

        JsonObject anna = null;
        // The stub's users are scanned by userName; if none matches, anna stays null and the
        // assertion below throws a NullPointerException.
        for (JsonElement user : app.stub.getUsers())
            if ("anna".equals(user.getAsJsonObject().get("userName").getAsString()))
                anna = user.getAsJsonObject();
        assertEquals("2468", anna.get("pin").getAsString());
        // The tag id is read with its bytes reversed, as for the login tags.
        assertTrue(anna.get("tag").getAsString().equalsIgnoreCase("01776655"));
    }
}
