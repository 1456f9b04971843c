/*
 * Logs in through AppDriver against a BackendStub seeded from its data file, often edited first by
 * dataWith. It then opens a client from the main menu and drives the client menu's tabs: visit
 * list, client page, documentation, calendar, and the visit tab the menu adds when a visit is
 * chosen. Writes the app queues in WorkManager are run by runQueuedWork on a synchronous executor,
 * and what reached the server is read back from the stub's company data. Taps on the visit screens
 * are spaced a second apart by pause().
 */
package se.priratia.clientmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.ClientNoteEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.clientmenu.ClientCalendarFragment;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.clientmenu.ClientStartFragment;
import se.priratia.fragments.menus.clientmenu.ClientVisitsFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientDocumentationFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientNotesFragment;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;
import se.priratia.utils.WorkManagerUtils;

/**
 * From the main menu's client list into the client menu, as a user goes there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientMenuTest
{
    /**
     * Set by logIn, so tearDown stops the stub only for tests that got that far.
     */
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
        // Null data seeds the stub from its own file. Client 501 is the first client of that seed.
        logIn(null);
        return app.openClient(501);
    }

    /**
     * Logs in as anna, the stand-in seeded from data (a changed copy of its data file) or, for
     * null, from its own file.
     */
    private void logIn(JsonObject data) throws Exception
    {
        // The test WorkManager is set up before the driver starts the app. Its SynchronousExecutor
        // runs a work item on the calling thread as soon as its constraints are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app = new AppDriver(data);
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
    }

    /**
     * The stand-in's data, with anna's setting (if any) set to "true".
     */
    private static JsonObject dataWith(String setting) throws Exception
    {
        // A fresh copy of the seed on each call, so edits never carry over between tests.
        JsonObject data = AppDriver.seedData();
        // With a null setting the loop adds nothing and the unedited copy is returned. Otherwise
        // the user's Settings array gets an Attr/Value pair with Value "true".
        for (JsonElement user : data.getAsJsonArray("users"))
            if (setting != null && user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                user.getAsJsonObject().getAsJsonObject("entity").getAsJsonArray("Settings")
                        .add(JsonParser.parseString("{\"Attr\": \"" + setting + "\", \"Value\": \"true\"}"));
        return data;
    }

    private static String tabText(ViewGroup tabs, int index)
    {
        // Assumes every child of the bottom toolbar is a ButtonToolbarBottom; any other view makes
        // the cast throw.
        return ((ButtonToolbarBottom) tabs.getChildAt(index)).getText().toString();
    }

    @Test
    public void theCalendarTabShowsWithTheSettingAndListsTodaysVisits() throws Exception
    {
        // Greta's 9003 at seven, before her 9001 at eight.
        JsonObject data = dataWith("showCalOnClient");
        // The seed's first company is the one this user logs into. Task 9003 is moved to 07:00 so
        // that time order and id order disagree.
        for (JsonElement task : data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() == 9003)
                task.getAsJsonObject().addProperty("time", "07:00");
        logIn(data);
        ClientNavigationFragment menu = app.openClient(501);

        // Visit list, client, documentation and the calendar last.
        ViewGroup tabs = menu.requireView().findViewById(R.id.toolbarBottom);
        // Four tabs, with the calendar appended last only because of the added setting.
        assertEquals(4, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_calendar), tabText(tabs, 3));

        // Today's visits of Greta in time order (9003, 9001; 9005 was yesterday).
        tabs.getChildAt(3).performClick();
        // The tab change is asynchronous, so the current page is awaited before its list is read.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientCalendarFragment);
        ListView visits = menu.getCurrentFragment().requireView().findViewById(R.id.lvCalendarVisits);
        // Two rows: the visits of this client planned for today.
        AppDriver.await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 2);
        // Row 0 is 9003 at 07:00, ahead of 9001 at eight, which shows the list is sorted by time
        // and not by id.
        assertEquals(9003, (int) ((TaskEntity) visits.getItemAtPosition(0)).getID());
    }

    @Test
    public void aGroupActivityOpensWithOnlyTheVisitTab() throws Exception
    {
        // A visit of anna's without a client: a group activity.
        JsonObject data = dataWith("showCalOnClient");
        // ClientID 0 marks a visit with no client. ResourceID 101 puts it in this user's own visit
        // list on the main menu.
        data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks").add(JsonParser.parseString(
                "{\"ID\": 9010, \"Title\": \"Promenad\", \"ClientID\": 0, \"ResourceID\": 101, \"time\": \"10:00\", "
                        + "\"PlannedLength\": 60, \"GroupID\": 1, \"TaskType\": \"Besök\", \"Participants\": [], "
                        + "\"TaskSteps\": [], \"Unbooked\": false, \"Permission\": 1}"));
        logIn(data);
        // The visit list fills from a request, so the row's presence is awaited.
        AppDriver.await(() -> visitRow(9010) >= 0);
        ListView list = (ListView) app.view(R.id.list_generic_view);
        int row = visitRow(9010);
        // Passes a row view freshly built by the adapter, as a real tap would deliver one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment);

        ViewGroup tabs = (ViewGroup) app.view(R.id.toolbarBottom);
        // A group activity gets one tab, the visit tab, already showing the visit's details.
        assertEquals(1, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit), tabText(tabs, 0));
        assertTrue(((ClientNavigationFragment) app.shown()).getCurrentFragment() instanceof TaskDetailsFragment);
    }

    /**
     * The row of the visit in the main menu's visit list, or -1.
     */
    private int visitRow(int taskId)
    {
        // app.view gives null when the shown screen has no such list, and the adapter is null
        // until the first load. Both cases give -1.
        ListView list = (ListView) app.view(R.id.list_generic_view);
        if (list == null || list.getAdapter() == null)
            return -1;
        // Rows that are not TaskEntity are skipped, so -1 also covers a list holding no tasks at
        // all.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getItemAtPosition(i) instanceof TaskEntity && ((TaskEntity) list.getItemAtPosition(i)).getID() == taskId)
                return i;
        return -1;
    }

    @Test
    public void longPressInTheVisitListPlansTheVisitsOnAColleague() throws Exception
    {
        logIn(dataWith("planOnOtherEmp"));
        ClientNavigationFragment menu = app.openClient(501);
        // Page 0 of the menu's pages is the visit list in this configuration, before any visit tab
        // is added.
        ClientVisitsFragment visits = (ClientVisitsFragment) menu.getFragments().get(0);
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(0).performClick();
        // Three visits of client 501 in the seed.
        AppDriver.await(() -> {
            ListView list = visits.requireView().findViewById(R.id.list_generic_view);
            return list.getAdapter() != null && list.getAdapter().getCount() == 3;
        });
        // The start-up loads of the list answer first: a reload while planning drops the checks.
        AppDriver.awaitRequestsDone();

        // A long press on the first visit starts planning, a tap adds the second.
        ListView list = visits.requireView().findViewById(R.id.list_generic_view);
        // The ids are read before planning starts, because moving the visits to another resource
        // may reorder or reload the list.
        int first = ((TaskEntity) list.getItemAtPosition(0)).getID();
        int second = ((TaskEntity) list.getItemAtPosition(1)).getID();
        // Calls the long-click listener directly, since ListView offers no performItemLongClick.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Once planning has started, a tap adds the row to the plan instead of opening the visit.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        // Select employee, unplanned, then Anna, Bertil and Cecilia (all may visit Greta).
        Spinner picker = ((ToolbarTop) visits.requireView().findViewById(R.id.toolbarTop)).getTaskPlannerToolbar().getSpinner();
        // Five entries: the prompt, the unplanned choice and three colleagues. Index 3 is checked
        // by name before it is picked.
        AppDriver.await(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 5);
        assertEquals("Bertil Berg", picker.getAdapter().getItem(3));
        picker.setSelection(3);
        AppDriver.idle();
        // The switch applies the chosen resource to the checked visits; the resulting writes wait
        // in WorkManager's queue.
        visits.requireView().findViewById(R.id.btnSwitchVisitsPlanner).performClick();
        // The writes run only once the queue is released, so the stub is read after this point.
        runQueuedWork();

        // 102 is the resource id that the picked colleague has in the seed.
        AppDriver.await(() -> resourceOf(first) == 102 && resourceOf(second) == 102);
    }

    @Test
    public void aTagScannedOnTheVisitListStartsItsVisitThroughTheStartDialog() throws Exception
    {
        // The code looks for the visit list as the first of four tabs: with the calendar, without the visit.
        JsonObject data = dataWith("showCalOnClient");
        // anna's visit at Greta's, planned now (within the day at any hour), with a tag.
        JsonObject visit = data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks").get(0).getAsJsonObject();
        // The visit is planned zero minutes from when the stub starts, so it falls within today at
        // any hour.
        visit.addProperty("minutesFromNow", 0);
        visit.addProperty("RFIDTag", "0A0B0C0D");
        logIn(data);
        ClientNavigationFragment menu = app.openClient(501);
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(0).performClick();
        // The scan is useful only once the app knows the visit by its tag, so findActiveTaskByRfid
        // is awaited along with the tab.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientVisitsFragment
                && MainApp.getInstance().findActiveTaskByRfid("0A0B0C0D") != null);

        // The id is given as raw bytes; the app must turn them into the RFIDTag string set above
        // for the visit to be found.
        app.scanTagWhileShown(new byte[]{0x0D, 0x0C, 0x0B, 0x0A});
        AppDriver.await(() -> app.destination() == R.id.visitInformationDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) dialog.findViewById(R.id.tvClientInfo)).getText().toString();
        // The text starts with a time of the form HH:MM, a space and the client's name, for
        // example "09:30 " followed by the name and anything after.
        assertTrue(info, info.matches("\\d\\d:\\d\\d Greta Svensson.*"));

        // Starta: the visit tab opens with the tag and starts the visit (a second after the last tap).
        Utils.isFastClick(app.activity);
        // The looper is advanced a second after the last recorded tap, so the dialog's button is
        // not taken as a fast second tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int id = visit.get("ID").getAsInt();
        // The visit counts as started once the stub holds a non-null DoneStart for it.
        AppDriver.await(() -> app.stub.getCompanyData("demo").getAsJsonArray("tasks").asList().stream()
                .anyMatch(task -> task.getAsJsonObject().get("ID").getAsInt() == id && task.getAsJsonObject().has("DoneStart")
                        && !task.getAsJsonObject().get("DoneStart").isJsonNull()));
    }

    @Test
    public void theNewVisitButtonsPlanAndStartAVisitOnTheVisitTab() throws Exception
    {
        // Unedited seed data, but passed through a temp file like the other edited runs.
        logIn(dataWith(null));
        ClientNavigationFragment menu = app.openClient(501);
        View visits = menu.getFragments().get(0).requireView();
        visits.findViewById(R.id.btnNewVisit).performClick();
        // The new-visit button shows the smaller plan and start buttons.
        assertEquals(View.VISIBLE, visits.findViewById(R.id.rlSmallButtonContainer).getVisibility());
        visits.findViewById(R.id.btnPlanVisit).performClick();
        AppDriver.idle();

        // A visit of Greta's to plan, on the new visit tab: the plan editor.
        ViewGroup tabs = menu.requireView().findViewById(R.id.toolbarBottom);
        // Planning adds the visit tab in front, so the client menu grows from three tabs to four.
        assertEquals(4, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit), tabText(tabs, 0));
        // The pager may keep older pages, so page() picks the resumed details page at position 0.
        AppDriver.await(() -> menu.getCurrentPosition() == 0 && page(menu, TaskDetailsFragment.class) != null);
        View details = page(menu, TaskDetailsFragment.class).requireView();
        // In plan mode the manual-start link reads "save" instead, which marks the editor.
        AppDriver.await(() -> app.activity.getString(R.string.save).equals(((TextView) details.findViewById(R.id.task_details_link_manual)).getText().toString()));

        // Tomorrow at ten, for 30 minutes, "Viktig tid", then Save: the stand-in keeps it, and the visit list shows it.
        details.findViewById(R.id.task_details_important_time).performClick();
        // "Viktig tid" is checked above, so this plan is stored with ExactTime true.
        planTomorrow(details, "Med nycklar");
        // The wheel dialog is accepted as it opens, so the 30 minutes is the value it starts with.
        AppDriver.await(() -> newVisits().size() == 1 && newVisits().get(0).getAsJsonObject().get("PlannedLength").getAsInt() == 30
                && newVisits().get(0).getAsJsonObject().get("ExactTime").getAsBoolean());
        // The id comes from the stub, and the visit list below is searched for it.
        int planned = newVisits().get(0).getAsJsonObject().get("ID").getAsInt();
        // With the visit tab inserted at index 0, the visit list has moved to index 1.
        tabs.getChildAt(1).performClick();
        AppDriver.await(() -> {
            ListView list = page(menu, ClientVisitsFragment.class).requireView().findViewById(R.id.list_generic_view);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (((TaskEntity) list.getItemAtPosition(i)).getID() == planned)
                    return true;
            return false;
        });

        // Start, with the visit tab there: an unplanned visit of Greta's on the visit tab.
        visits.findViewById(R.id.btnNewVisit).performClick();
        pause();
        visits.findViewById(R.id.btnStartVisit).performClick();
        // An unplanned visit of client 501 opens on the visit tab, named by the unplanned_visit
        // string.
        AppDriver.await(() -> menu.getCurrentPosition() == 0
                && app.activity.getString(R.string.unplanned_visit).equals(((TextView) details.findViewById(R.id.task_details_type)).getText().toString()));
        // The app keeps the chosen visit in MainApp's shared data, which the asserts read
        // directly.
        TaskEntity task = MainApp.getInstance().getSharedData().task;
        assertEquals(501, (int) task.getClientID());

        // Started by hand now: the stand-in stores it as a new visit, and the visit keeps the new id.
        pause();
        // The link is again the manual start, since this visit is not in plan mode.
        details.findViewById(R.id.task_details_link_manual).performClick();
        AppDriver.await(() -> app.destination() == R.id.manualStartFragment);
        // The pickers are set to now, so the visit starts at the current time.
        Calendar now = Calendar.getInstance();
        ((DatePicker) app.view(R.id.date_picker_manual_start)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) app.view(R.id.time_picker)).setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) app.view(R.id.time_picker)).setCurrentMinute(now.get(Calendar.MINUTE));
        ArrayList<View> done = new ArrayList<>();
        // The Done button is found by its content description.
        app.shown().requireView().findViewsWithText(done, app.activity.getString(R.string.toolbar_done), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        // The started visit is the second one stored, and the stub records its DoneStart.
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment && newVisits().size() == 2
                && newVisits().get(1).getAsJsonObject().has("DoneStart"));
        int started = newVisits().get(1).getAsJsonObject().get("ID").getAsInt();
        // The app's current visit takes the id the stub gave the new visit.
        AppDriver.await(() -> MainApp.getInstance().getSharedData().task.getID() == started);

        // Back on the menu, Planera again: the visit tab shown opens the plan editor.
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(1).performClick();
        // The visit list is at position 1 while the visit tab exists.
        AppDriver.await(() -> menu.getCurrentPosition() == 1 && page(menu, ClientVisitsFragment.class) != null);
        View list = page(menu, ClientVisitsFragment.class).requireView();
        list.findViewById(R.id.btnNewVisit).performClick();
        pause();
        list.findViewById(R.id.btnPlanVisit).performClick();
        AppDriver.await(() -> menu.getCurrentPosition() == 0 && app.activity.getString(R.string.save).equals(((TextView)
                page(menu, TaskDetailsFragment.class).requireView().findViewById(R.id.task_details_link_manual)).getText().toString()));

        // The editor starts empty, and the second plan is stored as entered.
        View editor = page(menu, TaskDetailsFragment.class).requireView();
        // The second plan starts from an empty editor, with nothing left over from the first plan.
        assertEquals("", ((TextView) editor.findViewById(R.id.task_details_datetime)).getText().toString());
        assertEquals("", ((TextView) editor.findViewById(R.id.task_details_description_edit)).getText().toString());
        assertFalse(((CheckBox) editor.findViewById(R.id.task_details_important_time)).isChecked());
        planTomorrow(editor, "Andra besöket");
        // A third stored visit: the two plans and the started one.
        AppDriver.await(() -> newVisits().size() == 3);
        // The checkbox was not ticked this time, so ExactTime is false.
        assertFalse(newVisits().get(2).getAsJsonObject().get("ExactTime").getAsBoolean());
        assertEquals("Andra besöket", newVisits().get(2).getAsJsonObject().get("Description").getAsString());
    }

    /**
     * In the plan editor: tomorrow at ten, 30 minutes, the description, then Save.
     */
    private void planTomorrow(View details, String description) throws Exception
    {
        // Adding one day to DAY_OF_MONTH rolls over the month and the year, so the last day of a
        // month gives the first day of the next.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((TextView) details.findViewById(R.id.task_details_description_edit)).setText(description);
        // Each tap on the details screen comes at least a second after the previous one, or it is
        // ignored.
        pause();
        details.findViewById(R.id.task_details_planned_start_label).performClick();
        // The date and time dialog the label opened is taken as the most recent one shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(10);
        // The time picker is set only to hour 10; its minute is not set here.
        picker.findViewById(R.id.date_time_set).performClick();
        pause();
        details.findViewById(R.id.task_details_time_label).performClick();
        // The length dialog is accepted with its starting value.
        ShadowDialog.getLatestDialog().findViewById(R.id.wheeldialog_btnok).performClick();
        pause();
        // The save link stores the plan through the queue, and runQueuedWork then sends it.
        details.findViewById(R.id.task_details_link_manual).performClick();
        runQueuedWork();
    }

    /**
     * The page of that type the client menu shows (the pager keeps its first pages when the menu
     * is shown again), or null.
     */
    private static Fragment page(ClientNavigationFragment menu, Class<? extends Fragment> type)
    {
        // The pager keeps pages that are no longer current, so a page must be resumed and have a
        // view to count. The first such page of that type is returned.
        for (Fragment page : menu.getChildFragmentManager().getFragments())
            if (type.isInstance(page) && page.isResumed() && page.getView() != null)
                return page;
        return null;
    }

    /**
     * Greta's visits the stand-in stored besides its seeded ones.
     */
    private JsonArray newVisits()
    {
        // Tasks with id 20000 or more are taken as the ones the stub created. They stay in the
        // stub's array order, so index 0 is the first one stored.
        JsonArray visits = new JsonArray();
        for (JsonElement task : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() >= 20000 && task.getAsJsonObject().get("ClientID").getAsInt() == 501)
                visits.add(task);
        return visits;
    }

    /**
     * A second after a tap: the visit screen ignores taps less than a second apart (the time of
     * the last one is kept across tests, whose clocks start anew).
     */
    private void pause()
    {
        // isFastClick is called only to record a tap now, and its result is ignored; the looper's
        // clock then moves a second ahead.
        Utils.isFastClick(app.activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private int resourceOf(int taskId)
    {
        // Gives -1 both for an unknown task and for one whose ResourceID is JSON null.
        for (JsonElement task : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() == taskId)
                return task.getAsJsonObject().get("ResourceID").isJsonNull() ? -1 : task.getAsJsonObject().get("ResourceID").getAsInt();
        return -1;
    }

    @Test
    public void clientListOpensTheClientMenuWithItsVisits() throws Exception
    {
        ClientNavigationFragment menu = openClient();

        // Opened on the client tab, without the visit tab: visit list, client, documentation.
        ViewGroup tabs = menu.requireView().findViewById(R.id.toolbarBottom);
        // Three tabs when the menu is opened from the client list, with no visit chosen yet.
        assertEquals(3, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit_list), ((ButtonToolbarBottom) tabs.getChildAt(0)).getText());
        assertEquals(app.activity.getString(R.string.client_info), ((ButtonToolbarBottom) tabs.getChildAt(1)).getText());

        // The visit list shows the stand-in's visits of Greta (9001, 9003, 9005).
        ClientVisitsFragment visits = (ClientVisitsFragment) menu.getFragments().get(0);
        // The visit list fills from a request, so its three rows are awaited.
        AppDriver.await(() -> {
            ListView list = visits.requireView().findViewById(R.id.list_generic_view);
            return list.getAdapter() != null && list.getAdapter().getCount() == 3;
        });

        // A tap opens the visit on the visit tab.
        ListView list = visits.requireView().findViewById(R.id.list_generic_view);
        // Tapping row 0 makes it the chosen visit and adds the visit tab at index 0.
        list.performItemClick(null, 0, 0);
        AppDriver.idle();
        assertEquals(4, tabs.getChildCount());
        assertEquals(app.activity.getString(R.string.tab_visit), ((ButtonToolbarBottom) tabs.getChildAt(0)).getText());
        TaskEntity selected = MainApp.getInstance().getSharedData().task;
        assertEquals(501, (int) selected.getClientID());
        // The pager reaches position 0 after the tab change, so the position is awaited before the
        // page is read.
        AppDriver.await(() -> menu.getCurrentPosition() == 0);
        Fragment details = menu.getCurrentFragment();
        assertTrue(details instanceof TaskDetailsFragment);
    }

    /**
     * Runs the queued writes, as WorkManager does once the phone is online.
     */
    private static void runQueuedWork() throws Exception
    {
        // Only the enqueued items of the unique work "QUEUE_GENERAL" are released. With the
        // synchronous executor they run inside setAllConstraintsMet, and the idle then delivers
        // their results on the main looper.
        for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfosForUniqueWork("QUEUE_GENERAL").get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                WorkManagerTestInitHelper.getTestDriver(ApplicationProvider.getApplicationContext()).setAllConstraintsMet(info.getId());
        AppDriver.idle();
    }

    private static boolean listShows(ListView list, String text)
    {
        // A list with no adapter yet counts as not showing the text. Only ClientNoteEntity rows
        // are compared, by their exact message.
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
        // Tab 2 is documentation in the three-tab menu.
        tabs.getChildAt(2).performClick();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment);
        ClientDocumentationFragment documentation = (ClientDocumentationFragment) menu.getCurrentFragment();

        // The work notes page lists the stand-in's note.
        AppDriver.await(() -> notesList(documentation) != null && listShows(notesList(documentation), "Greta mådde bra och åt frukost."));

        // The button opens a new note; a type, a text and Done save it.
        documentation.requireView().findViewById(R.id.btnNewNote).performClick();
        AppDriver.await(() -> app.destination() == R.id.addNoteFragment);
        ((Spinner) app.view(R.id.add_note_type)).setSelection(1);
        // Type 1 in the spinner is chosen because a note needs a type as well as text.
        app.type(R.id.add_note_message, "Greta ville ha kaffe");
        ArrayList<View> done = new ArrayList<>();
        app.shown().requireView().findViewsWithText(done, app.activity.getString(R.string.toolbar_done), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        // Done returns to the client menu; the write waits in the queue until runQueuedWork.
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment);
        runQueuedWork();

        // The stand-in stores it, and the list shows it.
        AppDriver.await(() -> app.stub.getCompanyData("demo").getAsJsonArray("notes").toString().contains("Greta ville ha kaffe"));
        // The menu is looked up again from the main host rather than reusing the earlier
        // reference.
        ClientNavigationFragment shownMenu = (ClientNavigationFragment) app.shown();
        ((ViewGroup) shownMenu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        // Any resumed documentation page of that menu whose notes list shows the new note passes.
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
        // One character is below the two the screen requires.
        app.type(R.id.add_note_message, "x");
        ArrayList<View> done = new ArrayList<>();
        app.shown().requireView().findViewsWithText(done, app.activity.getString(R.string.toolbar_done), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        AppDriver.idle();

        // The screen stays open with the message and the typed text, and nothing is sent.
        assertEquals(app.activity.getString(R.string.empty_note_error), AppDriver.lastToast());
        assertEquals(R.id.addNoteFragment, app.destination());
        assertEquals("x", ((TextView) app.view(R.id.add_note_message)).getText().toString());
        // Releases the queue anyway, so that a queued write would be sent; the stub keeps its one
        // seeded note.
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
        // The page's view is read once, and the waits below poll its lists.
        View page = menu.getCurrentFragment().requireView();
        assertEquals("Greta Svensson", ((TextView) page.findViewById(R.id.tvClientName)).getText().toString());
        // The client has two plans in the seed.
        AppDriver.await(() -> {
            RecyclerView plans = page.findViewById(R.id.rvHealthPlans);
            return plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2;
        });
        // Her one journal is listed among the active journals, with its latest entry's date (note 9102 signed).
        RecyclerView journals = page.findViewById(R.id.rvActiveJournals);
        // Waits for the row to be laid out as well as counted, because getChildAt reads a laid-out
        // row.
        AppDriver.await(() -> journals.getAdapter().getItemCount() == 1 && journals.getChildCount() == 1);
        // The expected text is built with the app's own CalendarUtil.format2, so it matches
        // however that method formats the fixed instant.
        assertEquals(CalendarUtil.format2(new Date(1765700600000L), CalendarUtil.DateFormat.DATE_TIME),
                ((TextView) journals.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());

        // The journal button shows the documentation tab's journal list.
        TextView notes = page.findViewById(R.id.btnShowNotes);
        assertEquals(app.activity.getString(R.string.button_documentation), notes.getText().toString());
        notes.performClick();
        // Page 1 of the documentation pager is the journal list.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment
                && ((ViewPager) menu.getCurrentFragment().requireView().findViewById(R.id.viewPager)).getCurrentItem() == 1);

        // Olof's journal, too, shows its latest entry's date (note 19104).
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        // Back returns to the main menu, from which the second client is opened.
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ClientNavigationFragment olof = app.openClient(502);
        AppDriver.await(() -> olof.getCurrentFragment() instanceof ClientStartFragment);
        RecyclerView olofs = olof.getCurrentFragment().requireView().findViewById(R.id.rvActiveJournals);
        String latest = CalendarUtil.format2(new Date(1765600000000L), CalendarUtil.DateFormat.DATE_TIME);
        // Only the date of this client's one journal row is compared, for a journal whose latest
        // entry differs from the first client's.
        AppDriver.await(() -> olofs.getChildCount() == 1 && latest.equals(((TextView) olofs.getChildAt(0).findViewById(R.id.tvDate)).getText().toString()));
    }

    @Test
    public void theClientPageShowsTheClientsContactsAndFiles() throws Exception
    {
        ClientNavigationFragment menu = openClient();
        // Starts on the client page, where contacts and files are listed.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientStartFragment);
        View page = menu.getCurrentFragment().requireView();

        // Her god man and her file from the stand-in.
        AppDriver.await(() -> shows(page, "Bertil") && shows(page, "besked.txt"));
    }

    private static boolean shows(View page, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the search, ignoring case.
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
        // The tab switches the documentation view to its journal list.
        documentation.findViewById(R.id.tvJournalTab).performClick();
        AppDriver.await(() -> {
            RecyclerView entries = documentation.findViewById(R.id.rvJournalEntries);
            // Three entries in the seed's journal; the list must also be shown, not merely
            // present.
            return entries != null && entries.isShown() && entries.getAdapter().getItemCount() == 3;
        });
    }

    @Test
    public void withoutWorkNotesShowingTheDocumentationTabLogsThatTheJournalWasRead() throws Exception
    {
        // anna's configs without work notes: the documentation tab holds the journal alone.
        JsonObject data = AppDriver.seedData();
        // Only this user's Configs get WorkNotesEnabled set to false; other users keep the seed.
        for (JsonElement user : data.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                user.getAsJsonObject().getAsJsonObject("entity").getAsJsonObject("Configs").addProperty("WorkNotesEnabled", false);
        logIn(data);
        ClientNavigationFragment menu = app.openClient(501);

        // Opening the client, on the client tab, logs no reading of the journal.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientStartFragment);
        // Requests are allowed to finish before counting, so a late write cannot land after the
        // zero is checked.
        AppDriver.awaitRequestsDone();
        assertEquals(0, journalReads());

        // Showing the documentation tab logs one.
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        // The read is logged only when the documentation tab is shown.
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment && journalReads() > 0);
        AppDriver.awaitRequestsDone();
        // After every request has finished, exactly one entry was logged, not one per refresh.
        assertEquals(1, journalReads());
    }

    /**
     * The audit entries the stand-in holds that the journal was read.
     */
    private int journalReads()
    {
        // Entries are matched on the Detail field against the app's read_journal string.
        int reads = 0;
        for (JsonElement entry : app.stub.getCompanyData("demo").getAsJsonArray("auditLog"))
            if (app.activity.getString(R.string.read_journal).equals(entry.getAsJsonObject().get("Detail").getAsString()))
                reads++;
        return reads;
    }

    private static ListView notesList(ClientDocumentationFragment documentation)
    {
        // getChildFragmentManager throws on a fragment that is not attached, so a detached page
        // gives null instead.
        if (!documentation.isAdded())
            return null;
        // The first notes page that has a view supplies the list; pages without one are skipped.
        for (Fragment page : documentation.getChildFragmentManager().getFragments())
            if (page instanceof ClientNotesFragment && page.getView() != null)
                return page.getView().findViewById(R.id.list_generic_view);
        return null;
    }
}
