package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.mobilomsorg.R;

/**
 * The visits tab lists the user's visits; "show previous visits" reloads them with the history
 * and the toggle keeps its state.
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
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private View button(int description)
    {
        ArrayList<View> found = new ArrayList<>();
        app.view(R.id.toolbarTop).findViewsWithText(found, app.activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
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
        AppDriver.await(() -> rows() == 3);
        AppDriver.await(() -> button(R.string.toolbar_hide_previous_visits) != null);
        assertEquals(true, MainApp.getInstance().getPreferenceBoolean("show_previous_visits"));

        button(R.string.toolbar_hide_previous_visits).performClick();
        AppDriver.await(() -> rows() == 2);
    }
}
