/*
 * Drives the visit details card through AppDriver against the stub's "demo" company. A test may
 * first set seed; openVisit then builds the app from the seed data with a tag on visit 9001, the
 * optional planOnOtherEmp setting and the start-warnings config, applies seed, logs in and opens
 * the visit. tapVisit and manualEntry clear details and wait until detailsShown finds the card now
 * shown, and the helpers click views, wheels and dialogs on that card. Each outcome is checked
 * both on screen, in texts and toasts, and in the stub's task through stubTask and isSet. pause()
 * keeps taps more than a second apart.
 */
package se.priratia.taskdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * Visit details reached from the main menu's or the client's visit list: start and stop by tag,
 * barcode and by hand, refused starts and stops, the alarm, an effort added and signed, participants,
 * "the how"; each shows on screen and changes the stand-in's visit.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest
{
    /**
     * openVisit writes these bytes onto visit 9001 through Utils.bytesToHexReversed, and
     * scanTagWhileShown scans them; tests that seed the same tag on other visits use this array as
     * well.
     */
    private static final byte[] TAG = {0x11, 0x22, 0x33, 0x44};
    private AppDriver app;
    private TaskDetailsFragment details;
    /** Changes a test makes to the stand-in's data (a temporary copy) before openVisit starts it. */
    private java.util.function.Consumer<JsonObject> seed = data -> { };

    @After
    public void tearDown()
    {
        // app stays null when a test fails before openVisit builds it, so stop() is called only on
        // a driver that exists.
        if (app != null)
            app.stop();
    }

    private JsonObject stubTask(int id)
    {
        // Reads the task as the stub holds it after the app's writes. Throwing an AssertionError
        // instead of returning null makes a missing task fail at the point where it is asked for.
        for (JsonElement element : app.stub.getCompanyData("demo").getAsJsonArray("tasks"))
            if (element.getAsJsonObject().get("ID").getAsInt() == id)
                return element.getAsJsonObject();
        throw new AssertionError("no task " + id);
    }

    private static boolean isSet(JsonObject task, String field)
    {
        // A JSON null counts the same as a missing field, so a ResourceID written as null and a
        // field never written both read as not set.
        return task.has(field) && !task.get(field).isJsonNull();
    }

    /**
     * Lets a second between taps pass (the app ignores taps less than a second apart).
     */
    private static void pause()
    {
        // Two seconds of looper time runs posted work and moves the clock past the one-second tap
        // guard.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static ListView findVisitList(View view, int taskId)
    {
        // Depth-first search: a shown ListView matches only if its adapter holds a TaskEntity with
        // the given ID; the loop guard skips a list without an adapter.
        if (view instanceof ListView && view.isShown())
        {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (list.getItemAtPosition(i) instanceof TaskEntity && ((TaskEntity) list.getItemAtPosition(i)).getID() == taskId)
                    return list;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ListView found = findVisitList(((ViewGroup) view).getChildAt(i), taskId);
                if (found != null)
                    return found;
            }
        return null;
    }

    private String text(int id)
    {
        return ((TextView) details.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Logs in as anna and opens her morning visit (9001, given the client's tag in the stand-in's data)
     * from the main menu's visit list.
     */
    private void openVisit() throws Exception
    {
        openVisit(false);
    }

    /**
     * As openVisit, with anna's setting planOnOtherEmp (planning visits on colleagues) on or off.
     */
    private void openVisit(boolean planOnOtherEmp) throws Exception
    {
        openVisit(planOnOtherEmp, false);
    }

    /**
     * As openVisit, also with or without the company's warnings before a visit is started.
     */
    private void openVisit(boolean planOnOtherEmp, boolean warningsAtStart) throws Exception
    {
        JsonObject data = AppDriver.seedData();
        for (JsonElement task : data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() == 9001)
                task.getAsJsonObject().addProperty("RFIDTag", Utils.bytesToHexReversed(TAG));
        // planOnOtherEmp is appended to the user's Settings as an Attr/Value pair with the string
        // "true", only when it is asked for.
        for (JsonElement user : data.getAsJsonArray("users"))
            if (planOnOtherEmp && user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                user.getAsJsonObject().getAsJsonObject("entity").getAsJsonArray("Settings")
                        .add(JsonParser.parseString("{\"Attr\": \"planOnOtherEmp\", \"Value\": \"true\"}"));
        // ShowWarningsVisitStart is always written, false unless asked for, so the seed's own
        // value never decides it.
        for (JsonElement user : data.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                user.getAsJsonObject().getAsJsonObject("entity").getAsJsonObject("Configs").addProperty("ShowWarningsVisitStart", warningsAtStart);
        // Applied after the built-in edits, so a test's seed can still change anything set above;
        // the app is built only afterwards.
        seed.accept(data);
        app = new AppDriver(data);
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        // Opening fails unless the card shows the visit's type and the toolbar subtitle shows
        // visit 9001's client.
        tapVisit(9001);
        assertEquals("Morgonbesök", text(R.id.task_details_type));
        // The header shows the client.
        assertEquals("Greta Svensson", String.valueOf(((ToolbarTop) details.requireView().findViewById(R.id.toolbarTop)).getSubtitle()));
    }

    private static JsonObject seedTask(JsonObject data, int id)
    {
        // Searches the tasks of the seed data's first company; it throws instead of returning
        // null, so a wrong ID in a seed fails at once.
        for (JsonElement task : data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() == id)
                return task.getAsJsonObject();
        throw new AssertionError("no task " + id);
    }

    private void showClientsVisitList()
    {
        ViewGroup tabs = (ViewGroup) app.view(R.id.toolbarBottom);
        // Clicks every bottom-toolbar button whose text equals the visit-list tab name; each child
        // is cast to ButtonToolbarBottom.
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (app.activity.getString(R.string.tab_visit_list).contentEquals(((ButtonToolbarBottom) tabs.getChildAt(i)).getText()))
                tabs.getChildAt(i).performClick();
    }

    /**
     * Taps the visit in the list shown, then waits for the visit tab.
     */
    private void tapVisit(int taskId)
    {
        // Waits until the list on screen holds the task, then pauses so the tap is not swallowed
        // by the tap guard.
        AppDriver.await(() -> findVisitList(app.shown().requireView(), taskId) != null);
        pause();
        ListView list = findVisitList(app.shown().requireView(), taskId);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getItemAtPosition(i) instanceof TaskEntity && ((TaskEntity) list.getItemAtPosition(i)).getID() == taskId)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        // Cleared so that detailsShown finds the card opened by this tap instead of returning true
        // for the previous one.
        details = null;
        // Besides the card being shown, the shared task must be the tapped one and the card's type
        // text must equal its title, so the card is bound to the new visit and not to the one
        // before.
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment && detailsShown()
                && MainApp.getInstance().getSharedData().task.getID() == taskId
                && text(R.id.task_details_type).equals(MainApp.getInstance().getSharedData().task.getTitle()));
        pause();
    }

    private boolean detailsShown()
    {
        // Keeps the last resumed TaskDetailsFragment that has a view.
        for (Fragment f : app.shown().getChildFragmentManager().getFragments())
            if (f instanceof TaskDetailsFragment && f.isResumed() && f.getView() != null)
                details = (TaskDetailsFragment) f;
        return details != null;
    }

    @Test
    public void aVisitTappedInTheClientsVisitListShowsOnTheVisitTab() throws Exception
    {
        openVisit();
        showClientsVisitList();
        // From the client's visit list the card switches to visit 9003, whose time reads "15"
        // followed by the short minutes text.
        tapVisit(9003);
        assertEquals("Läkemedel", text(R.id.task_details_type));
        assertEquals("15 " + app.activity.getString(R.string.minutes_short), text(R.id.task_details_time));
        // A gap between the labels and their values.
        assertTrue(details.requireView().findViewById(R.id.task_details_time_label).getPaddingEnd() > 0);
    }

    @Test
    public void tagStartsTheVisitAStopWithinAMinuteIsRefusedAndTheAlarmIsSet() throws Exception
    {
        openVisit();
        app.scanTagWhileShown(TAG);
        // The scan starts the visit: DoneStart is set on the server and the status reads running.
        AppDriver.await(() -> isSet(stubTask(9001), "DoneStart"));
        assertEquals(app.activity.getString(R.string.task_status_running), text(R.id.task_status_text));

        pause();
        // A second scan less than a minute after the start would stop the visit; it is refused
        // with a toast.
        app.scanTagWhileShown(TAG);
        assertEquals(app.activity.getString(R.string.task_min_length_warning), AppDriver.lastToast());
        // Idling lets any write run before the check that the server still has no DoneLength.
        AppDriver.idle();
        assertTrue(!isSet(stubTask(9001), "DoneLength"));

        // The alarm of the running visit rings ten minutes before its planned end (30 minutes).
        pause();
        details.requireView().findViewById(R.id.task_details_btn_alarm).performClick();
        long doneStart = MainApp.getInstance().getSharedData().task.getDoneStart().getTime();
        // Example: a start at 08:00 with 30 planned minutes gives an alarm at 08:20, that is
        // doneStart + 20 * 60000 ms, which must be the trigger time of the next alarm scheduled on
        // AlarmManager.
        assertEquals(doneStart + 20 * 60000L,
                shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals(app.activity.getString(R.string.task_alarm_aktivated), AppDriver.lastToast());
    }

    @Test
    public void aScannedBarcodeStartsTheVisitAndBecomesItsTag() throws Exception
    {
        // The preference puts the barcode button on the toolbar; it is set before openVisit builds
        // the card.
        MainApp.getInstance().setPreferenceBoolean("pref_barcode_button", true);
        openVisit();
        clickToolbarButton(app.activity.getString(R.string.toolbar_barcode));
        Intent scan = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // The result comes back to the activity with RESULT_OK. Its SCAN_RESULT text both starts
        // the visit and is stored as BarcodeTag.
        shadowOf(app.activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BC-501"));
        AppDriver.await(() -> isSet(stubTask(9001), "DoneStart"));
        assertEquals("BC-501", stubTask(9001).get("BarcodeTag").getAsString());
    }

    @Test
    public void manualStartInThePastThenManualStopRegistersTheVisit() throws Exception
    {
        openVisit();
        Calendar start = Calendar.getInstance();
        // Five minutes back, or back to midnight while that was yesterday: the times stay within the day.
        int minutes = Math.min(5, start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
        // Example: at 00:03 the minutes since midnight are 3, so minutes is 3 and the start
        // becomes 00:00; at 10:00 minutes is 5 and the start becomes 09:55.
        start.add(Calendar.MINUTE, -minutes);
        manualEntry(start);
        AppDriver.await(() -> isSet(stubTask(9001), "DoneStart"));
        assertEquals(app.activity.getString(R.string.task_status_running), text(R.id.task_status_text));

        // A second manual entry at the current time stops the running visit; its DoneLength is
        // then compared with minutes.
        manualEntry(Calendar.getInstance());
        AppDriver.await(() -> isSet(stubTask(9001), "DoneLength"));
        // Those minutes, give or take the seconds that passed between the two entries.
        assertTrue(Math.abs(stubTask(9001).get("DoneLength").getAsInt() - minutes) <= 1);
        assertEquals(app.activity.getString(R.string.task_status_done), text(R.id.task_status_text));
    }

    @Test
    public void theClientsWarningsComeBeforeAManualStart() throws Exception
    {
        // With warnings at start on, the manual link first navigates to the client warnings
        // dialog. That dialog must contain the searched text exactly once, and its positive button
        // leads on to the manual start screen.
        openVisit(false, true);
        details.requireView().findViewById(R.id.task_details_link_manual).performClick();
        AppDriver.await(() -> app.destination() == R.id.clientWarningsDialog);
        androidx.appcompat.app.AlertDialog warnings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        warnings.getWindow().getDecorView().findViewsWithText(found, "Nötter", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        warnings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> app.destination() == R.id.manualStartFragment);
    }

    /**
     * The manual link, then the manual start screen with the given time and Done.
     */
    private void manualEntry(Calendar time)
    {
        pause();
        details.requireView().findViewById(R.id.task_details_link_manual).performClick();
        AppDriver.await(() -> app.destination() == R.id.manualStartFragment);
        ((DatePicker) app.view(R.id.date_picker_manual_start)).updateDate(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        // The date picker above gets Calendar's month unchanged, since both count months from 0;
        // the time picker gets the hour of day in 24-hour form and the minute.
        TimePicker picker = (TimePicker) app.view(R.id.time_picker);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        clickToolbarButton(app.activity.getString(R.string.toolbar_done));
        // Done returns to the client navigation; details is cleared so that the wait finds the
        // card shown after it.
        details = null;
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment && detailsShown());
    }

    @Test
    public void anAddedEffortIsSavedOnTheVisit() throws Exception
    {
        openVisit();
        addEffort("Dusch");
        // The effort's name must appear in the text of the stub's task once the change is saved.
        AppDriver.await(() -> stubTask(9001).toString().contains("Dusch"));
    }

    @Test
    public void anEffortSignedWithAQuantityIsSavedAsSigned() throws Exception
    {
        openVisit();
        addEffort("Tillsyn");
        pause();
        // The sign icon opens a dialog whose positive button leads to a wheel. OK on the wheel,
        // left as it is, signs the step, which the server holds as IsSigned 1 with
        // AdditionalSignedInfo "1".
        details.requireView().findViewById(R.id.ivSignIcon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wheeldialog_btnok).performClick();
        AppDriver.await(() -> {
            JsonObject step = stubTask(9001).getAsJsonArray("TaskSteps").get(0).getAsJsonObject();
            return step.get("IsSigned").getAsInt() == 1 && step.get("AdditionalSignedInfo").getAsString().equals("1");
        });
    }

    @Test
    public void aDeviationNoteDialogCancelledWithBackLeavesTheNextOneWorking() throws Exception
    {
        // Two unsigned signing steps are added to visit 9001 before the app is built, so the card
        // shows two sign icons.
        seed = data -> seedTask(data, 9001).add("TaskSteps", JsonParser.parseString(
                "[{\"Name\": \"Tillsyn\", \"Signing\": true, \"IsSigned\": 0, \"SigningTimespan\": 0},"
                        + " {\"Name\": \"Ge läkemedel\", \"Signing\": true, \"IsSigned\": 0, \"SigningTimespan\": 0}]"));
        openVisit();
        ViewGroup table = details.requireView().findViewById(R.id.inset_table);
        ArrayList<View> icons = new ArrayList<>();
        // Collects the sign icon of every table row that has one; exactly two are expected.
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i).findViewById(R.id.ivSignIcon) != null)
                icons.add(table.getChildAt(i).findViewById(R.id.ivSignIcon));
        assertEquals(2, icons.size());

        // The first step signed with a deviation asks for a note; back closes that dialog unanswered.
        signWithDeviation(icons.get(0));
        AlertDialog note = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        note.onBackPressed();
        AppDriver.idle();
        assertTrue(!note.isShowing());

        // The second step signed with a deviation opens a new note dialog asking for the note.
        signWithDeviation(icons.get(1));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog object must be showing, not the dismissed one shown again, and it must hold
        // the write-more-info text exactly once.
        assertTrue(second != note && second.isShowing());
        ArrayList<View> found = new ArrayList<>();
        second.getWindow().getDecorView().findViewsWithText(found, app.activity.getString(R.string.write_more_info), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    /**
     * A tap on the step's sign icon, "sign with deviation" and OK on the first reason.
     */
    private void signWithDeviation(View icon)
    {
        pause();
        // The first dialog's negative button leads to signing with a deviation, and OK on the
        // wheel that follows takes the wheel's current reason.
        icon.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wheeldialog_btnok).performClick();
        AppDriver.idle();
    }

    /**
     * The change link of the efforts, then the effort ticked in the dialog and OK.
     */
    private void addEffort(String name)
    {
        details.requireView().findViewById(R.id.tvLink).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        // Ticks only the entries whose text equals the name; the other entries are left as they
        // are.
        for (int i = 0; i < choices.getCount(); i++)
            if (name.equals(choices.getItemAtPosition(i)))
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private void clickToolbarButton(String description)
    {
        ViewGroup toolbar = (ViewGroup) app.view(R.id.toolbarTop);
        // Null when no shown view has the description, and performClick then fails.
        View button = findByDescription(toolbar, description);
        button.performClick();
        AppDriver.idle();
    }

    private static View findByDescription(View view, String description)
    {
        // A missing content description counts as an empty one, and only shown views match.
        if (description.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void unbookingWithAReasonUnbooksTheVisit() throws Exception
    {
        openVisit();
        details.requireView().findViewById(R.id.task_details_link_unbook).performClick();
        // OK on the wheel with its current choice unbooks the visit: the server task then holds
        // Unbooked true and UnbookReason 903, and a success toast shows.
        Dialog wheel = ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.wheeldialog_btnok).performClick();
        AppDriver.await(() -> isSet(stubTask(9001), "Unbooked") && stubTask(9001).get("Unbooked").getAsBoolean());
        assertEquals(903, stubTask(9001).get("UnbookReason").getAsInt());
        assertEquals(app.activity.getString(R.string.task_unbook_success), AppDriver.lastToast());
    }

    @Test
    public void choosingUnplannedUnbindsTheVisitFromTheUser() throws Exception
    {
        // With planOnOtherEmp on, the card offers the colleague wheel.
        openVisit(true);
        details.requireView().findViewById(R.id.task_details_plan_on_other_emp).performClick();
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first entry of the colleague wheel is "unplanned".
        ShadowDialog.getLatestDialog().findViewById(R.id.wheeldialog_btnok).performClick();
        // Awaits both an unset ResourceID on the server and a manual link that is no longer
        // visible, so the card has reacted to the unbind as well.
        AppDriver.await(() -> !isSet(stubTask(9001), "ResourceID")
                && details.requireView().findViewById(R.id.task_details_link_manual).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFutureUnbookedOrForeignVisitIsNotStarted() throws Exception
    {
        seed = data -> {
            for (int id : new int[]{9003, 9005})
            {
                // Both visits lose doneTime and DoneLength and get the test tag; then visit 9003
                // is marked unbooked and visit 9005 gets Permission 0.
                seedTask(data, id).remove("doneTime");
                seedTask(data, id).remove("DoneLength");
                seedTask(data, id).addProperty("RFIDTag", Utils.bytesToHexReversed(TAG));
            }
            seedTask(data, 9003).addProperty("Unbooked", true);
            seedTask(data, 9005).addProperty("Permission", 0);
        };
        openVisit();
        // Example: at 10:00 the step is 5 minutes; at 23:57 it is 2, giving 23:59, so the date
        // stays today.
        Calendar later = Calendar.getInstance();
        // Five minutes ahead, or up to the day's last minute while that is sooner.
        later.add(Calendar.MINUTE, Math.min(5, 23 * 60 + 59 - later.get(Calendar.HOUR_OF_DAY) * 60 - later.get(Calendar.MINUTE)));
        manualEntry(later);
        // A start set in the future is refused with a toast.
        assertEquals(app.activity.getString(R.string.too_early_to_start_task), AppDriver.lastToast());

        showClientsVisitList();
        tapVisit(9003);
        app.scanTagWhileShown(TAG);
        assertEquals(app.activity.getString(R.string.visit_unbooked), AppDriver.lastToast());

        showClientsVisitList();
        tapVisit(9005);
        app.scanTagWhileShown(TAG);
        assertEquals(app.activity.getString(R.string.task_invalid_user), AppDriver.lastToast());
        AppDriver.idle();
        // None of the three visits may have a DoneStart on the server.
        for (int id : new int[]{9001, 9003, 9005})
            assertTrue(!isSet(stubTask(id), "DoneStart"));
    }

    @Test
    public void withNoOverlapVisitsAnotherRunningVisitBlocksTheStart() throws Exception
    {
        seed = data -> {
            // Visit 9002 gets a doneTime, and the user's Settings gets noOverlapVisits "true";
            // with these, both the tag scan and the manual link on visit 9001 are refused with the
            // same toast.
            seedTask(data, 9002).addProperty("doneTime", "07:30");
            for (JsonElement user : data.getAsJsonArray("users"))
                if (user.getAsJsonObject().get("userName").getAsString().equals("anna"))
                    user.getAsJsonObject().getAsJsonObject("entity").getAsJsonArray("Settings")
                            .add(JsonParser.parseString("{\"Attr\": \"noOverlapVisits\", \"Value\": \"true\"}"));
        };
        openVisit();
        app.scanTagWhileShown(TAG);
        assertEquals(app.activity.getString(R.string.message_no_visit_overlaps_allowed), AppDriver.lastToast());

        // Clearing the toasts makes the next check see only a toast raised by the manual link, not
        // the one left from the scan.
        ShadowToast.reset();
        pause();
        details.requireView().findViewById(R.id.task_details_link_manual).performClick();
        AppDriver.idle();
        assertEquals(app.activity.getString(R.string.message_no_visit_overlaps_allowed), AppDriver.lastToast());
        // The manual link is refused before any navigation, so the client navigation stays the
        // destination.
        assertEquals(R.id.clientNavigationFragment, app.destination());
        assertTrue(!isSet(stubTask(9001), "DoneStart"));
    }

    @Test
    public void participantsChosenForAGroupActivityAreSaved() throws Exception
    {
        // A group activity, task 9007, is added to the seed's tasks with client 0, resource 101, a
        // time of 10:00, 60 planned minutes and no participants.
        seed = data -> data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks").add(JsonParser.parseString(
                "{\"ID\": 9007, \"Title\": \"Promenad\", \"ClientID\": 0, \"ResourceID\": 101, \"time\": \"10:00\","
                        + " \"PlannedLength\": 60, \"GroupID\": 1, \"Participants\": [], \"TaskSteps\": [], \"Unbooked\": false, \"Permission\": 1}"));
        openVisit();
        // Back from the card returns to the main menu's list, where the new activity is tapped.
        app.activity.onBackPressed();
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        tapVisit(9007);
        details.requireView().findViewById(R.id.task_details_participenslink).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getCount(); i++)
            if ("Greta Svensson".equals(choices.getItemAtPosition(i)))
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
        // After the participant is ticked and OK is pressed, the stub's task must contain the name
        // and the card's participants field must show it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> stubTask(9007).toString().contains("Greta Svensson"));
        assertEquals("Greta Svensson", text(R.id.task_details_participens));
    }

    @Test
    public void theHowLinkShowsTheVisitsImplementation() throws Exception
    {
        // One "how" entry with a title, a description and a goal is added to visit 9001.
        seed = data -> seedTask(data, 9001).add("TheHows", JsonParser.parseString(
                "[{\"Title\": \"Frukost\", \"Description\": \"Gröt med mjölk\", \"Goal\": \"Äter själv\"}]"));
        openVisit();
        details.requireView().findViewById(R.id.the_how_link).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app.activity.getString(R.string.the_visits_implementation), View.FIND_VIEWS_WITH_TEXT);
        dialog.getWindow().getDecorView().findViewsWithText(found, "Gröt med mjölk", View.FIND_VIEWS_WITH_TEXT);
        // Two matches are expected: the dialog's heading and the entry's description.
        assertEquals(2, found.size());
    }
}
