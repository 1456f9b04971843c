/*
 * Opens a client's plans the way a user does and reads what the screens show as plain text. setUp
 * logs in for every test, and openPlan goes to the client's page, taps the plan row whose title
 * matches and waits for the expected navigation destination. rows scrolls a RecyclerView one
 * position at a time and flattens each row with text, which joins the visible TextViews of a view
 * tree line by line; assertSection then checks the row after a section header. Two tests make
 * app.stub answer one path with 500 before opening, to show what the screens show when a read
 * fails.
 */
package se.priratia.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.priratia.AppDriver;
import se.priratia.fragments.menus.clientmenu.ClientStartFragment;
import se.priratia.journal.dialogs.DialogAuthor;
import se.priratia.mobilomsorg.R;

/**
 * The client's health plan and implementation plan, opened from the client's page as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansTest
{
    /**
     * Client IDs passed to app.openClient by openPlan.
     */
    private static final int GRETA = 501;
    private static final int OLOF = 502;

    private AppDriver app;

    /**
     * Every test starts logged in on the main menu, which is why tearDown calls stop without a
     * null check.
     */
    @Before
    public void setUp() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
    }

    @After
    public void tearDown()
    {
        app.stop();
    }

    @Test
    public void healthPlanShowsTheNotesInTheirSections()
    {
        openPlan(GRETA, "Vårdplan", R.id.healthplanFragment);
        // 9 + 6 + 3 gives 18 rows; rows waits until the adapter holds exactly that many before
        // reading them.
        List<String> rows = rows(R.id.rvRecycler, 9 + 6 + 3);

        assertEquals(18, rows.size());
        // The header must equal a whole row, while the row after it only needs to contain the
        // given text.
        assertSection(rows, "Hälsotillstånd", "Stabilt allmäntillstånd");
        assertSection(rows, "Utredning", "Blodtryck mätt");
        assertSection(rows, "Övriga anteckningar", "Dottern Eva ringde");
        assertSection(rows, "Mål", "Greta går själv");
        // A section with no notes shows the information_missing string as its first row.
        assertSection(rows, "Uppföljning av mål", app.activity.getString(R.string.information_missing));
        assertSection(rows, "Aktuella åtgärder", "Blodtryckskontroll");
        assertSection(rows, "Tidigare åtgärder", "veckodosett");
    }

    @Test
    public void healthPlanThatCannotBeReadShowsNineEmptySections()
    {
        // Makes app.stub answer healthplan/7001 with 500 before the plan is opened.
        app.stub.failWith("healthplan/7001", 500);
        openPlan(GRETA, "Vårdplan", R.id.healthplanFragment);
        List<String> rows = rows(R.id.rvRecycler, 18);

        assertEquals(18, rows.size());
        // Headers are at even positions and the first row of each section at odd ones: i = 1, 3, …
        // 17 checks nine rows, all information_missing.
        for (int i = 1; i < rows.size(); i += 2)
            assertEquals(app.activity.getString(R.string.information_missing), rows.get(i));
    }

    @Test
    public void implementationPlanShowsItsCardsAndALifeAreaOpensItsNotesAndAuthor()
    {
        openPlan(GRETA, "Genomförandeplan", R.id.implementationPlanMenuFragment);
        // Waiting for the four life-area cards ensures the plan is bound before any card is
        // expanded.
        AppDriver.await(() -> ((ViewGroup) app.view(R.id.llLifeAreaCardsContainer)).getChildCount() == 4);

        // Each card is expanded by a click on its header, because text skips views that are not
        // VISIBLE and a collapsed card's content would read as empty.
        for (int card : new int[]{R.id.ecAbout, R.id.ecParticipationAndApproval, R.id.ecConcent, R.id.ecBackground, R.id.ecRelatedFactors, R.id.ecPlanInformation})
            app.view(card).findViewById(R.id.llCardHeader).performClick();
        assertEquals("Genomförandeplan IBIC", ((TextView) app.view(R.id.tvSubHeading)).getText().toString());
        assertTrue(text(app.view(R.id.ecAbout)).contains("Greta kan bo kvar hemma och känna sig trygg"));
        assertTrue(text(app.view(R.id.ecAbout)).contains("Anna Andersson"));
        assertTrue(text(app.view(R.id.ecParticipationAndApproval)).contains("Greta och dottern Eva"));
        // The consent card is shown for this plan, unlike the one checked in
        // bbicPlanWithoutConsentNotesHidesTheConsentCard.
        assertEquals(View.VISIBLE, app.view(R.id.ecConcent).getVisibility());
        assertTrue(text(app.view(R.id.ecConcent)).contains("samtycker"));
        assertTrue(text(app.view(R.id.ecBackground)).contains("fyrtio år"));
        assertTrue(text(app.view(R.id.ecRelatedFactors)).contains("trädgård"));
        assertTrue(text(app.view(R.id.ecPlanInformation)).contains("räkningarna"));
        assertEquals(app.activity.getString(R.string.life_areas), ((TextView) app.view(R.id.tvLifeAreTitle)).getText().toString());
        ViewGroup cards = (ViewGroup) app.view(R.id.llLifeAreaCardsContainer);
        assertTrue(text(cards.getChildAt(0)).contains("d510 Att tvätta sig"));
        // Expected labels come from the app's own string resources, so these checks follow
        // whatever locale the resources use.
        assertTrue(text(cards.getChildAt(0)).contains(app.activity.getString(R.string.life_area_in_plan)));
        assertTrue(text(cards.getChildAt(2)).contains(app.activity.getString(R.string.life_area_in_assignment)));

        cards.getChildAt(0).findViewById(R.id.tvShowMore).performClick();
        // Show more on the first card leads to the notes of that life area.
        AppDriver.await(() -> app.destination() == R.id.implementationPlanLifeAreaNotesFragment);
        assertEquals("d510 Att tvätta sig", ((TextView) app.view(R.id.tvHeading)).getText().toString());
        List<String> notes = rows(R.id.rvLifeAreaNotes, 2);
        assertTrue(notes.get(0).contains("Behöver hjälp med dusch"));
        assertTrue(notes.get(1).contains("duschar tryggt"));

        RecyclerView list = (RecyclerView) app.view(R.id.rvLifeAreaNotes);
        // The author popup of the first note opens DialogAuthor.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.popupNoteAuthor).performClick();
        AppDriver.await(() -> app.destination() == R.id.dialogAuthor);
        // The dialog's views are in its own window, not the activity's, so they are looked up
        // through the decor view of the DialogAuthor found among the host's child fragments.
        View dialog = child(app.host(), DialogAuthor.class).requireDialog().getWindow().getDecorView();
        assertEquals("Anna Andersson Sjuksköterska", ((TextView) dialog.findViewById(R.id.tvAuthor)).getText().toString());
        assertEquals(app.activity.getString(R.string.signed_upper), ((TextView) dialog.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void implementationPlanWhoseNotesCannotBeReadStillShowsItsCards()
    {
        // The plan's notes can't be read; the plan opens all the same with its cards and life areas.
        app.stub.failWith("healthplan/7002/notes", 500);
        openPlan(GRETA, "Genomförandeplan", R.id.implementationPlanMenuFragment);
        AppDriver.await(() -> ((ViewGroup) app.view(R.id.llLifeAreaCardsContainer)).getChildCount() == 4);

        // Only the about card is expanded, since only its text and the first life-area card are
        // checked.
        app.view(R.id.ecAbout).findViewById(R.id.llCardHeader).performClick();
        assertTrue(text(app.view(R.id.ecAbout)).contains("Greta kan bo kvar hemma och känna sig trygg"));
        assertTrue(text(((ViewGroup) app.view(R.id.llLifeAreaCardsContainer)).getChildAt(0)).contains("d510 Att tvätta sig"));
    }

    @Test
    public void bbicPlanWithoutConsentNotesHidesTheConsentCard()
    {
        openPlan(OLOF, "Genomförandeplan", R.id.implementationPlanMenuFragment);
        app.view(R.id.ecAbout).findViewById(R.id.llCardHeader).performClick();
        app.view(R.id.ecParticipationAndApproval).findViewById(R.id.llCardHeader).performClick();
        // The test waits for this client's text in the expanded card, not for a card count, before
        // checking what the plan hides and which titles it uses.
        AppDriver.await(() -> text(app.view(R.id.ecAbout)).contains("Trygg vardag med stöd i hemmet"));

        // With no consent notes the consent card is GONE, not just empty.
        assertEquals(View.GONE, app.view(R.id.ecConcent).getVisibility());
        // This plan labels the participation card and the life-area heading with other strings
        // than the plan of GRETA.
        assertEquals(app.activity.getString(R.string.participation),
                ((TextView) app.view(R.id.ecParticipationAndApproval).findViewById(R.id.tvCardTitle)).getText().toString());
        assertEquals(app.activity.getString(R.string.areas_of_needs), ((TextView) app.view(R.id.tvLifeAreTitle)).getText().toString());
        assertTrue(text(app.view(R.id.ecParticipationAndApproval)).contains("Olof och sonen Per"));
    }

    /**
     * From the main menu to the client's page, then a tap on the plan row with that title.
     */
    private void openPlan(int client, String title, int destination)
    {
        app.openClient(client);

        // Waits until the client's start fragment has a plan list with at least one row; plans
        // looks the view up again on every poll because the fragment or its view may not exist
        // yet.
        AppDriver.await(() -> plans() != null && plans().getAdapter() != null && plans().getAdapter().getItemCount() > 0);
        AppDriver.idle();
        RecyclerView plans = plans();
        for (int i = 0; i < plans.getAdapter().getItemCount(); i++)
        {
            // Scrolling and idling first makes the RecyclerView lay out and bind the row, since
            // findViewHolderForAdapterPosition returns null for a position that is not laid out.
            plans.scrollToPosition(i);
            AppDriver.idle();
            View row = plans.findViewHolderForAdapterPosition(i).itemView;
            // The title must match exactly; the first matching row is clicked and the loop stops.
            if (((TextView) row.findViewById(R.id.tvHealthPlanTitle)).getText().toString().equals(title))
            {
                row.findViewById(R.id.llHealthPlanContainer).performClick();
                break;
            }
        }
        // If no row had the title nothing was clicked, and this wait never sees the destination.
        AppDriver.await(() -> app.destination() == destination);
    }

    private RecyclerView plans()
    {
        // ClientStartFragment is searched among the child fragments of the fragment shown, not in
        // the activity's fragment manager.
        Fragment start = child(app.shown(), ClientStartFragment.class);
        // Null while the fragment is not attached or its view is not created yet, which lets
        // callers poll.
        return start == null || start.getView() == null ? null : start.getView().findViewById(R.id.rvHealthPlans);
    }

    /**
     * Returns the first child fragment of the given type in the manager's list, or null when there
     * is none.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type)
    {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        return null;
    }

    private void assertSection(List<String> rows, String header, String firstRow)
    {
        // indexOf finds the first row equal to the header; the assertion messages are the header
        // and the row, so a failure shows which section or text did not match.
        int at = rows.indexOf(header);
        assertTrue(header, at >= 0);
        assertTrue(rows.get(at + 1), rows.get(at + 1).contains(firstRow));
    }

    /**
     * The text of each row of the list, once it holds count rows.
     */
    private List<String> rows(int listId, int count)
    {
        // Both a set adapter and the exact count are required, and the view is looked up again on
        // every poll.
        AppDriver.await(() -> ((RecyclerView) app.view(listId)).getAdapter() != null
                && ((RecyclerView) app.view(listId)).getAdapter().getItemCount() == count);
        RecyclerView list = (RecyclerView) app.view(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            // Each position is scrolled to and the looper idled before its holder is read, so rows
            // below the visible area are bound too instead of giving null holders.
            list.scrollToPosition(i);
            AppDriver.idle();
            rows.add(text(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /**
     * Depth-first: an invisible view and everything under it give "", a TextView gives its own
     * text, and a group joins its children's non-empty texts with newlines. Example: a group with
     * a visible TextView "A", a GONE TextView "X" and a visible TextView "B" gives "A\nB".
     */
    private static String text(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                String child = text(group.getChildAt(i));
                // Empty child texts are skipped, so the result has no blank lines and no leading
                // newline.
                if (!child.isEmpty())
                    text.append(text.length() == 0 ? "" : "\n").append(child);
            }
        }
        // A visible view that is neither a TextView nor a ViewGroup gives "".
        return text.toString();
    }
}
