/*
 * Robolectric tests that drive the whole app through AppDriver against a stub server, then check
 * the stub's stored company data after each signing is sent. setUp turns DigitalSignage on for
 * every seeded user and gives visit 9002 a tag and a start time. It also installs a synchronous
 * test WorkManager, so queued signings wait until sendQueued marks them runnable. Recursive
 * helpers find views by visible text, by type, or by being the list that holds visit 9002. Each
 * test starts with openVisit and follows the signing screen from the intent the card sends out.
 */
package se.priratia.signage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.digitalsignage.DigitalSignageActivity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * Signing lists of anna's medication visit (9002, client 502), with the company config
 * DigitalSignage on: the visit's card, the signing screen it opens, signing through WorkManager,
 * the when-needed list and the guard on finishing the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SignageTest
{
    /**
     * Seeded on visit 9002 through Utils.bytesToHexReversed and later passed to scanTagWhileShown;
     * a scan while the card is shown asks the app to finish the visit.
     */
    private static final byte[] TAG = {0x55, 0x66, 0x77, 0x08};
    private AppDriver app;
    /**
     * Set by detailsShown and never reset, so once found it keeps the last resumed details
     * fragment.
     */
    private TaskDetailsFragment details;

    @Before
    public void setUp() throws Exception
    {
        // With the synchronous executor, work runs on the calling thread; work held by constraints
        // or a delay waits for the test driver calls in sendQueued.
        WorkManagerTestInitHelper.initializeTestWorkManager(MainApp.getInstance(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The seed must be edited before AppDriver is constructed, because the app and the stub
        // are built from this data.
        JsonObject data = AppDriver.seedData();
        for (JsonElement user : data.getAsJsonArray("users"))
            user.getAsJsonObject().getAsJsonObject("entity").getAsJsonObject("Configs").addProperty("DigitalSignage", true);
        // anna's medication visit, its client's tag seeded on it, started 5 minutes ago.
        for (JsonElement task : data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("tasks"))
            if (task.getAsJsonObject().get("ID").getAsInt() == 9002)
            {
                task.getAsJsonObject().addProperty("RFIDTag", Utils.bytesToHexReversed(TAG));
                // Written in the "/Date(milliseconds)/" form the seed uses for times.
                task.getAsJsonObject().addProperty("DoneStart", "/Date(" + (System.currentTimeMillis() - 5 * 60_000) + ")/");
            }
        app = new AppDriver(data);
    }

    @After
    public void tearDown()
    {
        app.stop();
    }

    private JsonObject stubObject(String key, int id)
    {
        // Reads the stub's live "demo" data, so it shows what signings have sent; if no ID matches
        // it returns null, and the caller's chained call throws.
        for (JsonElement element : app.stub.getCompanyData("demo").getAsJsonArray(key))
            if (element.getAsJsonObject().get("ID").getAsInt() == id)
                return element.getAsJsonObject();
        return null;
    }

    private JsonObject occasion()
    {
        // Returns the first signset flagged when-needed; each signset must carry IsWhenNeeded, or
        // get returns null and the call throws.
        for (JsonElement element : app.stub.getCompanyData("demo").getAsJsonArray("signsets"))
            if (element.getAsJsonObject().get("IsWhenNeeded").getAsBoolean())
                return element.getAsJsonObject();
        return null;
    }

    private int efforts(int signsetId)
    {
        // Grows by one for each signing the stub accepts for that signset.
        return stubObject("signsets", signsetId).getAsJsonArray("Efforts").size();
    }

    private static View find(View view, String text)
    {
        // Depth-first; only an exact text match on a shown TextView counts, and the first match in
        // child order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type)
    {
        // The root is tested first, so this works whether the given view is itself the
        // RecyclerView or a parent of it.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static ListView visitList(View view)
    {
        // Finds the visit list by its content rather than by id: a shown ListView whose adapter
        // holds the TaskEntity with ID 9002.
        if (view instanceof ListView && view.isShown())
        {
            ListView list = (ListView) view;
            // The null adapter check sits in the loop condition, so a list without an adapter is
            // skipped at once.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (list.getItemAtPosition(i) instanceof TaskEntity && ((TaskEntity) list.getItemAtPosition(i)).getID() == 9002)
                    return list;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ListView found = visitList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private boolean detailsShown()
    {
        // Loops over every child fragment and keeps the last match that is resumed and has a view.
        for (Fragment f : app.shown().getChildFragmentManager().getFragments())
            if (f instanceof TaskDetailsFragment && f.isResumed() && f.getView() != null)
                details = (TaskDetailsFragment) f;
        return details != null;
    }

    /**
     * Logs in as anna and opens her running medication visit from the visit list; its card shows
     * once the signing lists are read.
     */
    private void openVisit()
    {
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment && visitList(app.shown().requireView()) != null);
        // Lets work the app posted after the list filled run before a row is clicked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ListView list = visitList(app.shown().requireView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getItemAtPosition(i) instanceof TaskEntity && ((TaskEntity) list.getItemAtPosition(i)).getID() == 9002)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        // The text "Blodsockermätning" appears on the card only once the signing lists are read,
        // which is why the wait needs it.
        AppDriver.await(() -> app.destination() == R.id.clientNavigationFragment && detailsShown()
                && find(details.requireView(), "Blodsockermätning") != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private DigitalSignageActivity openedSigningScreen()
    {
        // Robolectric only records the started intent, so the screen is built by hand from that
        // same intent; each call consumes one recorded intent.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(DigitalSignageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Olof Berg", intent.getStringExtra("first_and_last_name"));
        assertEquals("19400202-2345", intent.getStringExtra("social_security_number"));
        return Robolectric.buildActivity(DigitalSignageActivity.class, intent).setup().get();
    }

    /**
     * The row of the signset list whose name is the text, scrolled into view.
     */
    private View row(DigitalSignageActivity screen, String name)
    {
        // A null adapter means the list is not filled yet; returning null lets an await retry.
        RecyclerView list = first(screen.findViewById(R.id.ddrvSignsets), RecyclerView.class);
        if (list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // Scrolling and idling bind the holder; findViewHolderForAdapterPosition returns null
            // for a position that is not bound.
            list.scrollToPosition(i);
            AppDriver.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && find(holder.itemView, name) != null)
                return holder.itemView;
        }
        return null;
    }

    private String subtitle(DigitalSignageActivity screen, String name)
    {
        // The row must exist, or this throws a NullPointerException.
        return ((TextView) row(screen, name).findViewById(R.id.tvSubTitle)).getText().toString();
    }

    /**
     * Runs the queued signings (their constraints met, a retry's backoff over); true, to be awaited.
     */
    private boolean sendQueued(String tag)
    {
        try
        {
            // get blocks on the future, and its failures become an AssertionError so the test
            // fails with the cause.
            for (WorkInfo info : WorkManager.getInstance(MainApp.getInstance()).getWorkInfosByTag(tag).get())
                if (info.getState() == WorkInfo.State.ENQUEUED)
                {
                    WorkManagerTestInitHelper.getTestDriver(MainApp.getInstance()).setAllConstraintsMet(info.getId());
                    // Meeting both the constraints and the initial delay lets a retried signing
                    // run again without waiting out its backoff.
                    WorkManagerTestInitHelper.getTestDriver(MainApp.getInstance()).setInitialDelayMet(info.getId());
                }
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        AppDriver.idle();
        // Returning true lets an await condition call this on each poll until the awaited result
        // shows.
        return true;
    }

    /**
     * Signs Alvedon with a given value, typed key by key in the value dialog.
     */
    private void giveValue(DigitalSignageActivity screen, String typed)
    {
        row(screen, "Alvedon 500 mg").findViewById(R.id.btnSignWithException).performClick();
        AppDriver.idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last choice (count - 1) is taken as the option that asks for a value.
        int value = choices.getAdapter().getCount() - 1;
        choices.performItemClick(choices.getAdapter().getView(value, null, choices), value, value);
        AppDriver.idle();
        AlertDialog valueDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = valueDialog.findViewById(R.id.etSignsetValue);
        // Key events go through the field's input handling as real typing would, and the next
        // assert checks that every character was kept.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(typed.toCharArray()))
            field.dispatchKeyEvent(key);
        assertEquals(typed, field.getText().toString());
        valueDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void theVisitIsFinishedOnlyAfterItsSigningListsAreSigned() throws Exception
    {
        openVisit();
        // The card lists the signing lists in the visit's window, a preparation under its general name.
        assertNotNull(find(details.requireView(), app.activity.getString(R.string.preparation_general_name)));
        app.scanTagWhileShown(TAG);
        // Scanning before all lists are signed is refused with a toast, and the stub task gets no
        // DoneLength.
        assertEquals(app.activity.getString(R.string.must_sign_all_signsets), AppDriver.lastToast());
        assertFalse(stubObject("tasks", 9002).has("DoneLength"));

        find(details.requireView(), app.activity.getString(R.string.signset_link_all)).performClick();
        DigitalSignageActivity screen = openedSigningScreen();
        assertEquals("Olof Berg", ((TextView) screen.findViewById(R.id.tvClientName)).getText().toString());
        AppDriver.await(() -> row(screen, "Alvedon 500 mg") != null);
        // Yesterday's list is signed; the list whose delegation anna lacks shows its type's name.
        assertEquals(app.activity.getString(R.string.signset_signed), subtitle(screen, "Omeprazol 20 mg"));
        String locked = app.activity.getString(R.string.signset_type_preparation);
        row(screen, locked).findViewById(R.id.llHeader).performClick();
        // The list anna has no delegation for does not expand when its header is clicked.
        assertEquals(View.GONE, row(screen, locked).findViewById(R.id.lExpandedContent).getVisibility());

        // A signing the server refuses leaves the row unsigned, its window shown as "<label>: <time>".
        app.stub.failWith("signsets/sign", 400);
        row(screen, "Alvedon 500 mg").findViewById(R.id.llHeader).performClick();
        // The preparation's given value: a text that is no number sends nothing.
        giveValue(screen, ",");
        // No work tagged sign_exception exists, so the text "," queued nothing.
        assertTrue(WorkManager.getInstance(MainApp.getInstance()).getWorkInfosByTag("sign_exception").get().isEmpty());
        row(screen, "Alvedon 500 mg").findViewById(R.id.btnSignAsPerformed).performClick();
        String failed = app.activity.getString(R.string.signset_sign_failed);
        // Each poll runs the queued signing again until the failure toast shows.
        AppDriver.await(() -> sendQueued("sign_performed") && failed.equals(AppDriver.lastToast()));
        String window = ((TextView) row(screen, "Alvedon 500 mg").findViewById(R.id.tvGivingTimeContent)).getText().toString();
        assertTrue(window, window.contains(": "));
        app.stub.failWith(null, 0);

        // A decimal comma typed on the keyboard counts: "37,5" is given as 37.5.
        giveValue(screen, "37,5");
        sendQueued("sign_exception");
        // Typed as "37,5", stored by the stub as SignedValue 37.5.
        AppDriver.await(() -> efforts(7001) == 1);
        assertEquals(37.5, stubObject("signsets", 7001).getAsJsonArray("Efforts").get(0).getAsJsonObject().get("SignedValue").getAsDouble(), 0);

        row(screen, "Alvedon 500 mg").findViewById(R.id.btnSignAsPerformed).performClick();
        // The signing is queued but not sent yet, so efforts stays at 1 and the subtitle says not
        // yet sent.
        AppDriver.idle();
        row(screen, "Alvedon 500 mg").findViewById(R.id.llHeader).performClick();
        assertEquals(app.activity.getString(R.string.signset_not_yet_sent), subtitle(screen, "Alvedon 500 mg"));
        assertEquals(1, efforts(7001));
        sendQueued("sign_performed");
        // After sending, the stub holds 2 efforts for 7001 and the row shows as signed.
        AppDriver.await(() -> efforts(7001) == 2 && subtitle(screen, "Alvedon 500 mg").startsWith(app.activity.getString(R.string.signset_signed)));

        row(screen, "Blodsockermätning").findViewById(R.id.llHeader).performClick();
        row(screen, "Blodsockermätning").findViewById(R.id.btnSignWithException).performClick();
        AppDriver.idle();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second reason (index 1); the stub then records ExceptionType 912 with the
        // reason "Läkemedlet saknas".
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        AppDriver.idle();
        sendQueued("sign_exception");
        AppDriver.await(() -> efforts(7002) == 1);
        JsonObject effort = stubObject("signsets", 7002).getAsJsonArray("Efforts").get(0).getAsJsonObject();
        assertEquals(912, effort.get("ExceptionType").getAsInt());
        assertEquals("Läkemedlet saknas", effort.get("Reason").getAsString());

        screen.finish();
        // Closing the screen and idling lets the card refresh before the scan, which now finishes
        // the visit.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        app.scanTagWhileShown(TAG);
        AppDriver.await(() -> stubObject("tasks", 9002).has("DoneLength"));
    }

    @Test
    public void theWhenNeededIndicatorOpensTheTemplatesAndSigningOneAddsAnOccasion() throws Exception
    {
        openVisit();
        details.requireView().findViewById(R.id.rlWhenNeededIndication).performClick();
        DigitalSignageActivity screen = openedSigningScreen();
        RecyclerView templates = screen.findViewById(R.id.rvWhenNeededSignsets);
        // Waits until the adapter is set and at least one row is laid out, so getChildAt(0)
        // exists.
        AppDriver.await(() -> templates.getAdapter() != null && templates.getChildCount() > 0);
        // The expired template is dropped.
        assertEquals(1, templates.getAdapter().getItemCount());
        View template = templates.getChildAt(0);
        assertEquals("Morfin 5 mg", ((TextView) template.findViewById(R.id.tvTitle)).getText().toString());

        template.findViewById(R.id.llHeader).performClick();
        // Bound again, as after scrolling away and back, the template stays open.
        RecyclerView.Adapter adapter = templates.getAdapter();
        // A fresh holder bound at position 0 still shows expanded, so the open state does not come
        // from the old row view.
        RecyclerView.ViewHolder again = adapter.createViewHolder(templates, 0);
        adapter.bindViewHolder(again, 0);
        assertEquals(View.VISIBLE, again.itemView.findViewById(R.id.llExpandedContent).getVisibility());
        template.findViewById(R.id.tvBtnSignAsPerformed).performClick();
        AppDriver.idle();
        sendQueued("sign_performed");
        // occasion stays null until the stub holds a when-needed signset; the signed template adds
        // one with a single effort.
        AppDriver.await(() -> occasion() != null);
        assertEquals("Morfin 5 mg", occasion().getAsJsonObject("Preparation").get("Name").getAsString());
        assertEquals(1, occasion().getAsJsonArray("Efforts").size());
    }
}
