/*
 * Drives the activity form end to end. The test seeds a second group into the stub data, logs in
 * and opens the form through its navigation action. It then checks the header layout and the group
 * choice, shows that a missing type blocks saving, and saves. Finally it finds the new task in the
 * stub's company data and in the visit list. A synchronous test WorkManager is installed before
 * the driver is built, so the queued send runs on the calling thread. storedTask polls the stub
 * side and listed polls the screen side.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.mainmenu.NavigationFragmentDirections;
import se.priratia.mobilomsorg.R;

/**
 * The activity form (no screen of the app opens it: reached through its navigation action) sends
 * a new activity in a chosen group through the queued worker to the stand-in; the visit list
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFormTest
{
    /**
     * Null until the test builds it, which is why tearDown checks before stopping.
     */
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private JsonObject storedTask(String description)
    {
        // Returns the first task whose Description matches exactly; tasks without a Description
        // are skipped, and null means the task is not stored yet.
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
        // This runs before the driver exists, so the app's work requests go to the synchronous
        // test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(MainApp.getInstance(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // A second group to choose.
        JsonObject data = AppDriver.seedData();
        // The group goes into the first company's "groups" array of the seed, before the driver is
        // built from that seed.
        data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("groups")
                .add(JsonParser.parseString("{\"ID\": 20001, \"GroupID\": 20001, \"Name\": \"Hemtjänst Syd\"}"));
        app = new AppDriver(data);
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        app.host().getNavController().navigate(NavigationFragmentDirections.toActivityFragment());
        AppDriver.idle();
        assertEquals(R.id.activityFragment, app.destination());
        // A new activity is in the user's group.
        AutoCompleteTextView group = (AutoCompleteTextView) app.view(R.id.actvActivityGroup);
        // The group field is filled with the user's own group after the form opens, hence the
        // wait.
        AppDriver.await(() -> "Hemtjänst Norr".equals(group.getText().toString()));
        // The save button lies within the header.
        View done = app.view(R.id.ivDone);
        int[] at = new int[2];
        // getLocationOnScreen gives the left edge; left plus width is the right edge, which must
        // not pass the header's width.
        done.getLocationOnScreen(at);
        assertTrue(at[0] + done.getWidth() <= app.view(R.id.actHeaderView).getWidth());

        // A tap on the group field lists both groups; the user picks the second.
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point count as a tap and open the drop-down.
        // setListSelection(1) with performCompletion then picks the second of the two entries, as
        // a user's choice would.
        group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.idle();
        assertTrue(group.isPopupShowing());
        assertEquals(2, group.getAdapter().getCount());
        group.setListSelection(1);
        group.performCompletion();
        assertEquals("Hemtjänst Syd", group.getText().toString());

        // Without a type the form stays and says so.
        app.click(R.id.ivDone);
        assertEquals(R.id.activityFragment, app.destination());
        assertEquals(app.activity.getString(R.string.fill_field), ((TextInputLayout) app.view(R.id.tilActivityType)).getError());

        ((AutoCompleteTextView) app.view(R.id.actvActivityType)).setText("Morgonbesök");
        app.type(R.id.etActivityDescription, "Teammöte");
        app.click(R.id.ivDone);
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        // Both the network flag and the stored task must hold before the stub's data is read.
        AppDriver.await(() -> AppDriver.networkUp() && storedTask("Teammöte") != null);

        JsonObject task = storedTask("Teammöte");
        assertEquals("Morgonbesök", task.get("Title").getAsString());
        assertEquals(20001, task.get("GroupID").getAsInt());
        assertFalse(task.get("ImportantTime").getAsBoolean());

        // Back in front, the visit list reads the saved activity.
        app.controller.pause().resume();
        AppDriver.await(() -> listed("Teammöte"));
    }

    private boolean listed(String description)
    {
        ListView list = (ListView) app.view(R.id.list_generic_view);
        // A missing list or adapter counts as "not listed", so this can be polled before the list
        // exists; each item is cast to TaskEntity.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (description.equals(((TaskEntity) list.getItemAtPosition(i)).getDescription()))
                return true;
        return false;
    }
}
