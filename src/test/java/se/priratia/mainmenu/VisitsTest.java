/*
 * Checks the main menu's visits list by its row count and finds toolbar buttons by content
 * description. rows and button return -1 and null while the list or button is not there yet, so
 * both can be polled inside AppDriver.await. One test turns the history on around a toolbar
 * refresh and checks the stored preference. The other edits the seed data before the driver
 * starts, plans two visits on a colleague through a long press, a tap and the resource picker,
 * then reads the ResourceID back from the company data.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.entities.TaskEntity;
import se.priratia.mobilomsorg.R;

/**
 * The visits tab lists the user's visits; "show previous visits" reloads them with the history,
 * a refresh keeps it, and the toggle keeps its state. With planOnOtherEmp a long press plans
 * visits on a colleague.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private int rows()
    {
        ListView list = (ListView) app.view(R.id.list_generic_view);
        // -1 rather than 0 while the view or its adapter is missing, so a wait for an empty list,
        // as in the planning test, cannot pass before the list exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private View button(int description)
    {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are matched by the text of the string resource as content description, not by
        // view ID; if several match, the first found is used.
        app.view(R.id.toolbarTop).findViewsWithText(found, app.activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Null lets callers wait for a button the toolbar adds later, such as the hide button that
        // replaces the show button after the toggle.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void previousVisitsToggleReloadsTheHistory() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        // Today's two visits of anna; yesterday's done visit is history.
        AppDriver.await(() -> rows() == 2);

        AppDriver.await(() -> button(R.string.toolbar_show_previous_visits) != null);
        button(R.string.toolbar_show_previous_visits).performClick();
        // Three rows: today's two plus one from the history.
        AppDriver.await(() -> rows() == 3);
        AppDriver.await(() -> button(R.string.toolbar_hide_previous_visits) != null);
        assertEquals(true, MainApp.getInstance().getPreferenceBoolean("show_previous_visits"));

        // A refresh from the toolbar fetches the visits again; once today's list has come back
        // (it is fetched last), the history is still in the list.
        AppDriver.awaitRequestsDone();
        // The cached tasklist object is kept by reference, and the wait below compares with != so
        // it ends when the refresh stores a new object, even if that object holds the same visits.
        Object before = MainApp.getInstance().getCacheData("tasklist");
        button(R.string.toolbar_refresh).performClick();
        AppDriver.await(() -> MainApp.getInstance().getCacheData("tasklist") != before);
        // Checked once rather than awaited: the new cache entry shows the refresh has finished, so
        // three rows here means the history survived it.
        assertEquals(3, rows());

        button(R.string.toolbar_hide_previous_visits).performClick();
        AppDriver.await(() -> rows() == 2);
    }

    private int position(ListView list, int taskId)
    {
        // Linear scan of the adapter by visit ID; returns -1 when no row holds that ID.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TaskEntity) list.getItemAtPosition(i)).getID() == taskId)
                return i;
        return -1;
    }

    @Test
    public void longPressPlansTheVisitsOnAColleague() throws Exception
    {
        // anna with the setting planOnOtherEmp on.
        JsonObject data = AppDriver.seedData();
        // The seed data is changed before the driver is built from it: the matching user's entity
        // Settings gets one more object with Attr and Value.
        for (JsonElement user : data.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                user.getAsJsonObject().getAsJsonObject("entity").getAsJsonArray("Settings")
                        .add(JsonParser.parseString("{\"Attr\": \"planOnOtherEmp\", \"Value\": \"true\"}"));
        app = new AppDriver(data);
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        AppDriver.await(() -> rows() == 2);
        // The start-up loads of the list answer first: a reload while planning drops the checks.
        AppDriver.awaitRequestsDone();

        // A long press on Greta's visit starts planning, a tap adds Olof's visit.
        ListView list = (ListView) app.view(R.id.list_generic_view);
        int greta = position(list, 9001);
        // The long-click listener is called directly with the row view from getChildAt, using the
        // adapter position for both position and ID.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(greta), greta, greta);
        int olof = position(list, 9002);
        // getView with a null convertView builds a new row view to pass to performItemClick.
        list.performItemClick(list.getAdapter().getView(olof, null, list), olof, olof);

        // Bertil may visit both clients and shares group 1; Cecilia may not visit Olof.
        Spinner picker = (Spinner) app.view(R.id.spVisitsPlannerResources);
        // Waiting for isEnabled as well as four entries makes sure the picker is ready for input
        // before an entry is selected.
        AppDriver.await(() -> picker.isEnabled() && picker.getAdapter().getCount() == 4);
        assertEquals("Bertil Berg", picker.getAdapter().getItem(3));
        picker.setSelection(3);

        // An empty list after the selection shows both checked visits left this user; 0 cannot
        // come from a missing list, since rows gives -1 then.
        AppDriver.await(() -> rows() == 0);
        // Every task with ID 9002 or lower, which covers 9001 and 9002, must now have ResourceID
        // 102.
        for (JsonElement task : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() <= 9002)
                assertEquals(102, task.getAsJsonObject().get("ResourceID").getAsInt());
    }
}
