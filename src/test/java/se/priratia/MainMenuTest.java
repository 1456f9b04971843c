/*
 * Logs in through the login form against BackendStub and waits until the nav controller reaches
 * the main menu. It then checks the bottom toolbar: five tabs in a fixed order with the app's own
 * label strings, and the first one selected. It also checks that the visit pager is present and
 * that no chat button is shown for this user's config.
 */
package se.priratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.fragments.menus.mainmenu.NavigationFragment;
import se.priratia.mobilomsorg.R;

/**
 * After a login as a user would do it, the main menu is shown with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    /**
     * Set inside the test, so tearDown stops the stub only when a driver was built. A constructor
     * that throws leaves the field null.
     */
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    @Test
    public void loginShowsTheMainMenuWithItsTabs() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        // The login answer arrives later, so the destination is awaited rather than checked right
        // away.
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);

        assertTrue(app.shown() instanceof NavigationFragment);
        ViewGroup tabs = (ViewGroup) app.view(R.id.toolbarBottom);
        assertNotNull(tabs);
        // Exactly five children: a sixth tab, or a hidden one removed from the layout, fails here.
        assertEquals(5, tabs.getChildCount());
        // The labels are read from string resources, so the check follows whatever text those
        // resources hold.
        String[] labels = {
                app.activity.getString(R.string.tab_visits),
                app.activity.getString(R.string.tab_resources),
                app.activity.getString(R.string.tab_clients),
                app.activity.getString(R.string.tab_my_page),
                app.activity.getString(R.string.tab_settings)};
        for (int i = 0; i < labels.length; i++)
        {
            ButtonToolbarBottom tab = (ButtonToolbarBottom) tabs.getChildAt(i);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertEquals(labels[i], tab.getText());
        }
        // The visits tab is the first page, selected.
        assertTrue(tabs.getChildAt(0).isSelected());
        assertNotNull(app.view(R.id.vpTaskList));
        // anna's config has no chat: no chat button is shown.
        ArrayList<View> chat = new ArrayList<>();
        // Finds views by content description across the whole window, including views that are
        // hidden.
        app.activity.getWindow().getDecorView().findViewsWithText(chat, app.activity.getString(R.string.toolbar_chat), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Passes when no such view exists at all, and also when each one found is not shown.
        assertTrue(chat.stream().noneMatch(View::isShown));
    }
}
