/*
 * Drives the logged-in app to a tag scan by two routes: one test taps the third child of the
 * bottom toolbar first, the other scans on the fragment shown right after login, which it checks
 * is the TaskListFragment inside the NavigationFragment. Both end in scanAndStart, which waits for
 * the data, hands over the tag between pause and resume, answers the start dialog, and checks that
 * visit 9901 becomes the shared task and gets a DoneStart in the company data held by app.stub.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.mainmenu.NavigationFragment;
import se.priratia.fragments.menus.mainmenu.tasklist.TaskListFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * On the clients tab and the visits tab, the tag of a visit that has not started opens the start
 * dialog; "start" opens the visit in the client menu and starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class TagStartTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        // Null when a test threw before creating the driver, so only an app that was started gets
        // stopped.
        if (app != null)
            app.stop();
    }

    @Test
    public void tagOfAPlannedVisitOpensTheStartDialog() throws Exception
    {
        app = new AppDriver();
        // maja's visit 9901 at Olof's starts now (within the day at any hour); its tag is 0A0B0C0D.
        app.logIn("demo", "maja", "maja123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(2).performClick();
        scanAndStart();
    }

    @Test
    public void tagScannedOnTheVisitsTabOpensTheStartDialogAtOnce() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "maja", "maja123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        // The visits tab is what the main menu shows first, so this test taps no tab before the
        // scan.
        assertTrue(((NavigationFragment) app.shown()).getCurrentFragment() instanceof TaskListFragment);
        scanAndStart();
    }

    /**
     * The tag of maja's visit 9901 on the tab shown: the start dialog, then "start" starts the visit.
     */
    private void scanAndStart() throws Exception
    {
        // The tag is read once the app has both the visits and the clients.
        AppDriver.await(() -> {
            // Polls until the tag lookup returns a visit and that visit's client ID resolves as
            // well; scanning earlier would hand the tag to the app before these are both there.
            TaskEntity task = MainApp.getInstance().findActiveTaskByRfid("0A0B0C0D");
            return task != null && MainApp.getInstance().getClientById(task.getClientID()) != null;
        });

        // Android pauses the activity to hand it the tag, and resumes it after.
        app.controller.pause();
        app.scanTag(new byte[]{0x0D, 0x0C, 0x0B, 0x0A});
        app.controller.resume();
        AppDriver.await(() -> app.destination() == R.id.visitInformationDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.tvClientInfo)).getText().toString();
        // The time part only checks for two digits, a colon and two digits, because the visit's
        // start time depends on when the test runs; the name after it must match exactly.
        assertTrue(info, info.matches("\\d\\d:\\d\\d Olof Berg.*"));

        // The visit screen takes the tag a second after the last tap (whose time is kept across tests).
        Utils.isFastClick(app.activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment);
        assertEquals(9901, (int) MainApp.getInstance().getSharedData().task.getID());
        AppDriver.await(() -> {
            // Starting is checked in the company data: task 9901 must have a DoneStart field that
            // is present and not JSON null.
            for (JsonElement task : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
                if (task.getAsJsonObject().get("ID").getAsInt() == 9901)
                    return task.getAsJsonObject().has("DoneStart") && !task.getAsJsonObject().get("DoneStart").isJsonNull();
            // Returning false keeps await polling until the task's DoneStart shows up.
            return false;
        });
    }
}
