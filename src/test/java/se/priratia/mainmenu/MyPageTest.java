/*
 * Tests My page for a user whose configs turn on its cards. openMyPage logs in and opens the tab.
 * texts() lays out a RecyclerView by hand and collects every non-empty TextView text in its rows,
 * so the checks match what the screen would show. One test waits for each card's expected entries;
 * the other signs an unsigned delegation on its own screen and then expects it in the signed list
 * and no longer in the unsigned one.
 */
package se.priratia.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.priratia.AppDriver;
import se.priratia.mobilomsorg.R;

/**
 * My page shows each card the user's configs enable, filled from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest
{
    private AppDriver app;

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    private View page(int id)
    {
        // This looks only inside the currently shown fragment's view and returns null until the
        // page's views exist.
        return app.shown().requireView().findViewById(id);
    }

    /** The texts of a list's rows, laid out as the screen shows them. */
    private List<String> texts(int listId)
    {
        RecyclerView list = (RecyclerView) page(listId);
        // The width is exactly 1080 and the height at most 4000, so only rows that fit within 4000
        // pixels become children; rows beyond that are not collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            collect(list.getChildAt(i), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        // Depth-first, in child order: a TextView with text is added, then any children are
        // visited, so a row gives its texts top to bottom.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Maja logs in and opens My page. */
    private void openMyPage() throws Exception
    {
        app = new AppDriver();
        app.logIn("demo", "maja", "maja123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(3).performClick();
    }

    @Test
    public void eachCardShowsTheUsersData() throws Exception
    {
        openMyPage();
        AppDriver.await(() -> page(R.id.rvLinks) != null && page(R.id.rvLinks).isShown());

        AppDriver.await(() -> texts(R.id.rvLinks).contains("Intranätet"));
        assertEquals(View.VISIBLE, page(R.id.cardLinks).getVisibility());
        // toString of the whole list is searched because the name may be only part of a longer row
        // text.
        AppDriver.await(() -> texts(R.id.rvUnsignedJournalNotes).toString().contains("Greta"));
        AppDriver.await(() -> texts(R.id.rvUnsignedDelegationResolutions).contains("Insulin"));
        AppDriver.await(() -> texts(R.id.rvSignedDelegationResolutions).contains("Ögondroppar"));
        // Today's registered time, 08:00 to 12:00, with its times shown.
        AppDriver.await(() -> texts(R.id.rvRegisteredTimes).toString().contains("08:00"));
    }

    @Test
    public void aDelegationSignedOnItsScreenStandsAmongTheSigned() throws Exception
    {
        openMyPage();
        AppDriver.await(() -> page(R.id.rvUnsignedDelegationResolutions) != null && texts(R.id.rvUnsignedDelegationResolutions).contains("Insulin"));

        ((RecyclerView) page(R.id.rvUnsignedDelegationResolutions)).getChildAt(0).performClick();
        AppDriver.await(() -> app.destination() == R.id.signDelegationFragment);
        assertEquals("Insulin", ((TextView) app.view(R.id.tvTitle)).getText().toString());
        assertEquals("Ge insulin enligt ordination", ((TextView) app.view(R.id.tvDescription)).getText().toString());
        assertEquals("Jag har tagit del av delegeringen och åtar mig att följa den.", ((TextView) app.view(R.id.tvSignDelegationText)).getText().toString());

        // After signing, the app returns to the main menu. The signed list must show the item, and
        // the unsigned list must no longer show it.
        app.click(R.id.btnSignDelegation);
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        AppDriver.await(() -> page(R.id.rvSignedDelegationResolutions) != null && page(R.id.rvSignedDelegationResolutions).isShown()
                && texts(R.id.rvSignedDelegationResolutions).contains("Insulin"));
        assertFalse(texts(R.id.rvUnsignedDelegationResolutions).contains("Insulin"));
    }
}
