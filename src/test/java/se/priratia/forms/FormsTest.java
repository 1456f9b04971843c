/*
 * Checks one client's forms screen by driving the app under Robolectric. Setup logs in, opens
 * client 501, clicks the forms button and waits for the forms destination, so every test starts on
 * that list. Loading and navigation are asynchronous, so each test waits on a condition before it
 * reads or clicks. The views are read through shownTexts and rowWithText, which walk the view
 * tree. One test counts the logged HTTP requests for the client's forms, and tearDown stops the
 * driver after each test.
 */
package se.priratia.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import se.priratia.AppDriver;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.clientmenu.ClientStartFragment;
import se.priratia.mobilomsorg.R;

/**
 * The client's forms from the stand-in: the list, one form with its answers, calculations and
 * rules, and a new form started from a form type.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest
{
    /**
     * Assigned fresh in setup for every test, and stays null if AppDriver construction throws.
     */
    private AppDriver app;

    @Before
    public void openTheClientsForms() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        // Each step waits for its destination or fragment first, because requireView and
        // findViewById need the fragment's view to exist.
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ClientNavigationFragment menu = app.openClient(501);
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientStartFragment);
        menu.getCurrentFragment().requireView().findViewById(R.id.btnForms).performClick();
        AppDriver.await(() -> app.destination() == R.id.formsFragment);
    }

    @After
    public void tearDown()
    {
        // Skips stopping when setup failed before assignment, so a NullPointerException cannot
        // hide the real failure.
        if (app != null)
            app.stop();
    }

    @Test
    public void theListShowsTheClientsFormsWithTheUnsignedMarker()
    {
        RecyclerView list = (RecyclerView) app.view(R.id.rvContent);
        // Waiting for exactly two bound rows makes the fixed loop bound of 2 below safe.
        AppDriver.await(() -> list.getChildCount() == 2);

        List<String> unsigned = new ArrayList<>();
        for (int i = 0; i < 2; i++)
        {
            View row = list.getChildAt(i);
            // Only a VISIBLE marker counts as unsigned; GONE or INVISIBLE counts as signed.
            if (row.findViewById(R.id.tvUnsigned).getVisibility() == View.VISIBLE)
                unsigned.add(((TextView) row.findViewById(R.id.tvFormTitle)).getText().toString());
        }
        assertEquals(List.of("Fallriskbedömning"), unsigned);
        assertTrue(shownTexts(list).contains("Aktivitetsbedömning"));
    }

    @Test
    public void theListStopsAskingTheServerOnceItHoldsTheForms() throws Exception
    {
        // Each list read from the database is synced: the first answer stores the forms, and a
        // sync that brings nothing new stores nothing, so the list is not read and synced again.
        AppDriver.await(() -> ((RecyclerView) app.view(R.id.rvContent)).getChildCount() == 2);
        // About two seconds of idling and 20 ms sleeps (100 × 20 ms) let a repeating read-and-sync
        // loop show up in the log.
        for (int i = 0; i < 100; i++)
        {
            AppDriver.idle();
            Thread.sleep(20);
        }
        // Up to two requests pass, for example the first load plus one sync that brings nothing
        // new; a loop would exceed this.
        assertTrue(formsAsked() <= 2);
    }

    private static long formsAsked()
    {
        // Matches on the path suffix only, so whatever prefix HttpExecutor logs before it does not
        // matter.
        return ShadowLog.getLogsForTag("HttpExecutor").stream()
                .filter(log -> log.msg.endsWith("/api/forms/client/501")).count();
    }

    @Test
    public void aFormOpensWithItsAnswersCalculationsAndRules()
    {
        RecyclerView list = (RecyclerView) app.view(R.id.rvContent);
        AppDriver.await(() -> list.getChildCount() == 2);
        rowWithText(list, "Fallriskbedömning").performClick();
        AppDriver.await(() -> app.destination() == R.id.editableFormFragment);
        // The sum appears only after the answers are loaded and calculated: yes gives 1, plus
        // three medicines gives 4.
        AppDriver.await(() -> shownTexts(app.shown().requireView()).contains("Poäng: 4"));

        List<String> texts = shownTexts(app.shown().requireView());
        // The saved answers, the sum of the section (yes = 1, three medicines) and the rules:
        // the question for a fall shows, the one for no fall is hidden.
        assertTrue(texts.contains("Halkade i badrummet"));
        assertTrue(texts.contains("Hur föll personen?"));
        assertFalse(texts.contains("Vad gör att personen står stadigt?"));

        // The destination is read right after the click, with no await.
        app.click(R.id.ivDone);
        assertEquals(R.id.formsFragment, app.destination());
    }

    @Test
    public void theAddButtonListsTheFormTypesAndAChoiceOpensANewForm()
    {
        AppDriver.await(() -> ((RecyclerView) app.view(R.id.rvContent)).getChildCount() == 2);
        app.click(R.id.fabAddForm);
        AppDriver.await(() -> app.destination() == R.id.selectFromFragment);
        RecyclerView types = (RecyclerView) app.view(R.id.rvFormTypes);
        AppDriver.await(() -> types.getChildCount() == 2);
        assertEquals(List.of("Aktivitetsbedömning", "Fallriskbedömning"), shownTexts(types));
        // Online: no offline banner.
        String offline = app.activity.getString(R.string.toolbar_warning_offline);
        assertFalse(shownTexts(app.shown().requireView()).contains(offline));

        rowWithText(types, "Fallriskbedömning").performClick();
        AppDriver.await(() -> app.destination() == R.id.editableFormFragment);
        // A new form has no answers, so its sum is 0 and the existing form's saved answer is
        // absent.
        AppDriver.await(() -> shownTexts(app.shown().requireView()).contains("Poäng: 0"));
        assertFalse(shownTexts(app.shown().requireView()).contains("Halkade i badrummet"));
        assertFalse(shownTexts(app.shown().requireView()).contains(offline));
    }

    private static View rowWithText(RecyclerView list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (shownTexts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        }
        // A missing row fails like an assertion instead of as a click on null.
        throw new AssertionError("no row " + text);
    }

    /**
     * The texts of the visible text views under the view.
     */
    private static List<String> shownTexts(View view)
    {
        List<String> texts = new ArrayList<>();
        // A hidden parent hides its whole subtree, even children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // Depth-first, a view's own text comes before its children's, so the list follows the
        // layout order.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
