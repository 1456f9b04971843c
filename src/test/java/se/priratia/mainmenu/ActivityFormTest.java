package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.fragments.menus.mainmenu.NavigationFragmentDirections;
import se.priratia.mobilomsorg.R;

/**
 * The activity form (no screen of the app opens it: reached through its navigation action) sends
 * a new activity through the queued worker to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFormTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private JsonObject storedTask(String description)
    {
        for (JsonElement task : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
        {
            JsonObject t = task.getAsJsonObject();
            if (t.has("Description") && description.equals(t.get("Description").getAsString()))
                return t;
        }
        return null;
    }

    @Test
    public void newActivityNeedsATypeAndReachesTheStandIn() throws Exception
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(MainApp.getInstance(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        app.host().getNavController().navigate(NavigationFragmentDirections.toActivityFragment());
        AppDriver.idle();
        assertEquals(R.id.activityFragment, app.destination());
        // A new activity is in the user's group.
        AppDriver.await(() -> "Hemtjänst Norr".equals(((AutoCompleteTextView) app.view(R.id.actvActivityGroup)).getText().toString()));

        // Without a type the form stays and says so.
        app.click(R.id.ivDone);
        assertEquals(R.id.activityFragment, app.destination());
        assertEquals(app.activity.getString(R.string.fill_field), ((TextInputLayout) app.view(R.id.tilActivityType)).getError());

        ((AutoCompleteTextView) app.view(R.id.actvActivityType)).setText("Morgonbesök");
        app.type(R.id.etActivityDescription, "Teammöte");
        app.click(R.id.ivDone);
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        AppDriver.await(() -> AppDriver.networkUp() && storedTask("Teammöte") != null);

        JsonObject task = storedTask("Teammöte");
        assertEquals("Morgonbesök", task.get("Title").getAsString());
        assertEquals(1, task.get("GroupID").getAsInt());
        assertFalse(task.get("ImportantTime").getAsBoolean());
    }
}
