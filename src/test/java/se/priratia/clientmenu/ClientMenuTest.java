package se.priratia.clientmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.clientmenu.ClientStartFragment;
import se.priratia.fragments.menus.clientmenu.ClientVisitsFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientDocumentationFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientNotesFragment;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.WorkManagerUtils;

/**
 * From the main menu's client list into the client menu, as a user goes there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientMenuTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    /**
     * Logs in, opens the clients tab and taps the first client (Greta Svensson).
     */
    private ClientNavigationFragment openClient() throws Exception
    {
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        return app.openClient(501);
    }

    @Test
    public void clientListOpensTheClientMenuWithItsVisits() throws Exception
    {
        ClientNavigationFragment menu = openClient();

        // Opened on the client tab, without the visit tab: visit list, client, documentation.
        ViewGroup tabs = menu.requireView().findViewById(R.id.toolbarBottom);
        assertEquals(3, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit_list), ((ButtonToolbarBottom) tabs.getChildAt(0)).getText());
        assertEquals(app.activity.getString(R.string.client_info), ((ButtonToolbarBottom) tabs.getChildAt(1)).getText());

        // The visit list shows the stand-in's visits of Greta (9001, 9003, 9005).
        ClientVisitsFragment visits = (ClientVisitsFragment) menu.getFragments().get(0);
        AppDriver.await(() -> {
            ListView list = visits.requireView().findViewById(R.id.list_generic_view);
            return list.getAdapter() != null && list.getAdapter().getCount() == 3;
        });

        // A tap opens the visit on the visit tab.
        ListView list = visits.requireView().findViewById(R.id.list_generic_view);
        list.performItemClick(null, 0, 0);
        AppDriver.idle();
        assertEquals(4, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit), ((ButtonToolbarBottom) tabs.getChildAt(0)).getText());
        TaskEntity selected = MainApp.getInstance().getSharedData().task;
        assertEquals(501, (int) selected.getClientID());
        AppDriver.await(() -> menu.getCurrentPosition() == 0);
        Fragment details = menu.getCurrentFragment();
        assertTrue(details instanceof TaskDetailsFragment);
    }

    /**
     * Runs the queued writes, as WorkManager does once the phone is online.
     */
    private static void runQueuedWork() throws Exception
    {
        for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfosForUniqueWork("QUEUE_GENERAL").get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                WorkManagerTestInitHelper.getTestDriver(ApplicationProvider.getApplicationContext()).setAllConstraintsMet(info.getId());
        AppDriver.idle();
    }

    private static boolean listShows(ListView list, String text)
    {
        if (list.getAdapter() == null)
            return false;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ClientNoteEntity
                    && text.equals(((ClientNoteEntity) list.getAdapter().getItem(i)).getMessage()))
                return true;
        return false;
    }

    @Test
    public void aNoteAddedInTheDocumentationTabIsListedAndStored() throws Exception
    {
        ClientNavigationFragment menu = openClient();
        ViewGroup tabs = menu.requireView().findViewById(R.id.toolbarBottom);
        tabs.getChildAt(2).performClick();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment);
        ClientDocumentationFragment documentation = (ClientDocumentationFragment) menu.getCurrentFragment();

        // The work notes page lists the stand-in's note.
        AppDriver.await(() -> notesList(documentation) != null && listShows(notesList(documentation), "Greta mådde bra och åt frukost."));

        // The button opens a new note; a type, a text and Done save it.
        documentation.requireView().findViewById(R.id.btnNewNote).performClick();
        AppDriver.await(() -> app.destination() == R.id.addNoteFragment);
        ((Spinner) app.view(R.id.add_note_type)).setSelection(1);
        app.type(R.id.add_note_message, "Greta ville ha kaffe");
        ArrayList<View> done = new ArrayList<>();
        app.shown().requireView().findViewsWithText(done, app.activity.getString(R.string.toolbar_done), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment);
        runQueuedWork();

        // The stand-in stores it, and the list shows it.
        AppDriver.await(() -> app.stub.getCompanyData("demo").getAsJsonArray("notes").toString().contains("Greta ville ha kaffe"));
        ClientNavigationFragment shownMenu = (ClientNavigationFragment) app.shown();
        ((ViewGroup) shownMenu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> {
            for (Fragment page : shownMenu.getChildFragmentManager().getFragments())
                if (page instanceof ClientDocumentationFragment && page.isResumed() && notesList((ClientDocumentationFragment) page) != null
                        && listShows(notesList((ClientDocumentationFragment) page), "Greta ville ha kaffe"))
                    return true;
            return false;
        });
    }

    @Test
    public void aNoteShorterThanTwoCharactersIsRefused() throws Exception
    {
        ClientNavigationFragment menu = openClient();
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment);
        menu.getCurrentFragment().requireView().findViewById(R.id.btnNewNote).performClick();
        AppDriver.await(() -> app.destination() == R.id.addNoteFragment);
        ((Spinner) app.view(R.id.add_note_type)).setSelection(1);
        app.type(R.id.add_note_message, "x");
        ArrayList<View> done = new ArrayList<>();
        app.shown().requireView().findViewsWithText(done, app.activity.getString(R.string.toolbar_done), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        AppDriver.idle();

        // The screen closes with the message, and nothing is sent.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(app.activity.getString(R.string.empty_note_error), toast.getText().toString());
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment);
        runQueuedWork();
        assertEquals(1, app.stub.getCompanyData("demo").getAsJsonArray("notes").size());
    }

    @Test
    public void theClientPageShowsTheClientAndItsPlans() throws Exception
    {
        ClientNavigationFragment menu = openClient();

        // Opened from the client list, the client page is shown: Greta, and her plans from the
        // stand-in.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientStartFragment);
        View page = menu.getCurrentFragment().requireView();
        assertEquals("Greta Svensson", ((TextView) page.findViewById(R.id.tvClientName)).getText().toString());
        AppDriver.await(() -> {
            RecyclerView plans = page.findViewById(R.id.rvHealthPlans);
            return plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2;
        });
        // Her one journal is listed among the active journals.
        AppDriver.await(() -> ((RecyclerView) page.findViewById(R.id.rvActiveJournals)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void theClientPageShowsTheClientsContactsAndFiles() throws Exception
    {
        ClientNavigationFragment menu = openClient();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientStartFragment);
        View page = menu.getCurrentFragment().requireView();

        // Her god man and her file from the stand-in.
        AppDriver.await(() -> shows(page, "Bertil") && shows(page, "besked.txt"));
    }

    private static boolean shows(View page, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void theDocumentationTabShowsTheJournal() throws Exception
    {
        ClientNavigationFragment menu = openClient();
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment);
        View documentation = menu.getCurrentFragment().requireView();
        documentation.findViewById(R.id.tvJournalTab).performClick();
        AppDriver.await(() -> {
            RecyclerView entries = documentation.findViewById(R.id.rvJournalEntries);
            return entries != null && entries.isShown() && entries.getAdapter().getItemCount() == 3;
        });
    }

    private static ListView notesList(ClientDocumentationFragment documentation)
    {
        if (!documentation.isAdded())
            return null;
        for (Fragment page : documentation.getChildFragmentManager().getFragments())
            if (page instanceof ClientNotesFragment && page.getView() != null)
                return page.getView().findViewById(R.id.list_generic_view);
        return null;
    }
}
