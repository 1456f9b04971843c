/*
 * Logs in as a user whose config turns the Megafon chat on, opens the end drawer that holds a
 * second nav host, and drives its screens: conversations, one chat, contacts and a group message.
 * Each test starts from a new driver and a cleared ManualDependencyInjection, because those
 * services are static. chatView finds views in the chat host's current screen, and row lays out a
 * list before a row is read. What reached the server is checked in BackendStub's company data and
 * in HttpExecutor's log lines.
 */
package se.priratia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import se.priratia.AppDriver;
import se.priratia.clean.di.ManualDependencyInjection;
import se.priratia.clean.di.MegafonPoller;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.mobilomsorg.R;

/**
 * The chat in the end drawer, for a user whose company config has "Megafon" on (erik): Bertil and
 * Anna have written to him, one unread message each.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
    private AppDriver app;

    /**
     * The static services are cleared before the driver builds the activity. The drawer is opened
     * only after the main menu is reached, since its button sits on main-menu screens.
     */
    @Before
    public void setUp() throws Exception
    {
        // The session's services are static: none is left from an earlier test.
        ManualDependencyInjection.clear(null);
        app = new AppDriver();
        app.logIn("demo", "erik", "erik123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        openChatPanel();
    }

    @After
    public void tearDown()
    {
        // Cleared again before the stub stops, so nothing registered in the container outlives
        // this test.
        ManualDependencyInjection.clear(null);
        if (app != null)
            app.stop();
    }

    @Test
    public void conversationsChatSendAndUnreadCount()
    {
        // The NFC-off mark (this phone has no NFC) covers no part of the header and its buttons.
        Rect mark = new Rect(), header = new Rect();
        // getGlobalVisibleRect returns false for a view that is not on screen, so this also fails
        // if either view is hidden.
        assertTrue(app.activity.findViewById(R.id.no_nfc).getGlobalVisibleRect(mark) && toolbar().getGlobalVisibleRect(header));
        assertFalse(Rect.intersects(mark, header));

        // Newest first, each with its unread badge; the toolbar counts them all.
        RecyclerView conversations = (RecyclerView) chatView(R.id.rvConversations);
        // The list fills only after the overview request answers, so its size is awaited rather
        // than asserted.
        AppDriver.await(() -> conversations.getAdapter().getItemCount() == 2);
        assertEquals("Anna Andersson", rowText(conversations, 0, R.id.tvOtherUser));
        assertEquals("AA", rowText(conversations, 0, R.id.tvUserInitials));
        assertEquals("Bertil Berg", rowText(conversations, 1, R.id.tvOtherUser));
        assertEquals("1", rowText(conversations, 1, R.id.tvNewMessageCount));
        // The toolbar subtitle carries the unread total: one message in each of two conversations
        // gives "2".
        AppDriver.await(() -> "2".equals(String.valueOf(toolbar().getSubtitle())));
        // A client's screen shows the count beside the client's name.
        app.openClient(502);
        // On a client's screen the same count appears in parentheses after the client's name.
        AppDriver.await(() -> "Olof Berg (2)".equals(String.valueOf(toolbar().getSubtitle())));

        // Row 1 is the conversation with the unread count checked above. Tapping it moves the chat
        // host to the chat screen.
        conversations.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.idle();
        assertEquals(R.id.megafonChatFragment, chatHost().getNavController().getCurrentDestination().getId());
        RecyclerView messages = (RecyclerView) chatView(R.id.rvChatMessages);
        // Four rows: row 0 is checked below to be the start-of-conversation row, and index 3 holds
        // the newest message.
        AppDriver.await(() -> messages.getAdapter().getItemCount() == 4);
        assertEquals("Bertil Berg", ((TextView) chatView(R.id.tvOtherUserName)).getText().toString());
        assertEquals("Tack! Nyckeln ligger på kontoret.", rowText(messages, 3, R.id.chat_conversation_row_message));
        // Opening the chat marks Bertil's message read: on the stand-in, and the toolbar count falls.
        AppDriver.await(() -> message("Tack! Nyckeln ligger på kontoret.").get("Read").getAsBoolean());
        // The count drops from 2 to 1 once the read has reached the stub and the overview is
        // fetched again.
        AppDriver.await(() -> "Olof Berg (1)".equals(String.valueOf(toolbar().getSubtitle())));
        // Less than a page of history: nothing older to load.
        AppDriver.await(() -> app.activity.getString(R.string.conversation_start).equals(rowText(messages, 0, R.id.tvTitle)));

        // Send works only with text; the sent message reaches the stand-in and shows.
        View send = chatView(R.id.ivSendMessage);
        // While the input is empty the send icon has no click listener, so a tap does nothing.
        assertFalse(send.hasOnClickListeners());
        ((EditText) chatView(R.id.etChatInput)).setText("Jag hämtar den.");
        // Counts the overview fetches made so far, so the wait below can tell a new fetch from
        // earlier ones.
        long overviews = requested("conversations/overview");
        send.performClick();
        // The sent message becomes row index 4, in the row layout used for the user's own
        // messages.
        AppDriver.await(() -> messages.getAdapter().getItemCount() == 5);
        assertEquals("Jag hämtar den.", rowText(messages, 4, R.id.chat_conversation_row_message_yours));
        assertEquals("Jag hämtar den.", message("Jag hämtar den.").get("Text").getAsString());
        // The overview is fetched again after a send; leaving the chat sooner drops that fetch.
        AppDriver.await(() -> requested("conversations/overview") > overviews);
        // Every request is allowed to finish before the back tap, so the next steps do not race
        // the fetch that follows a send.
        AppDriver.awaitRequestsDone();

        // A draft is kept when the chat is left and is there when it is opened again.
        ((EditText) chatView(R.id.etChatInput)).setText("Ses i morgon");
        // The chat is left with text still in the input, which is kept as that conversation's
        // draft.
        chatView(R.id.ivChatBack).performClick();
        AppDriver.idle();
        assertEquals(R.id.megafonConversationsFragment, chatHost().getNavController().getCurrentDestination().getId());
        RecyclerView again = (RecyclerView) chatView(R.id.rvConversations);
        AppDriver.await(() -> again.getAdapter().getItemCount() == 2);
        // Bertil's conversation now has the newest message.
        AppDriver.await(() -> "Bertil Berg".equals(rowText(again, 0, R.id.tvOtherUser)));
        // Row 0 is now the conversation just written to, since the list is ordered newest first.
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The draft is put back into the input when that chat opens again.
        AppDriver.await(() -> "Ses i morgon".equals(((EditText) chatView(R.id.etChatInput)).getText().toString()));

        // Anna's chat has one message: opening it marks it read, and no unread count is left.
        chatView(R.id.ivChatBack).performClick();
        AppDriver.idle();
        RecyclerView last = (RecyclerView) chatView(R.id.rvConversations);
        AppDriver.await(() -> last.getAdapter().getItemCount() == 2);
        assertEquals("Anna Andersson", rowText(last, 1, R.id.tvOtherUser));
        // Row 1 is now the other conversation, which still has its one unread message.
        last.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.await(() -> message("Hej Erik, ring mig när du kan.").get("Read").getAsBoolean());
        // With no unread message left, the subtitle shows the name with no count in parentheses.
        AppDriver.await(() -> "Olof Berg".equals(String.valueOf(toolbar().getSubtitle())));
    }

    @Test
    public void contactsSearchAndTypedId()
    {
        // The new-message icon moves the chat host to the contacts screen.
        chatView(R.id.ivNewMessage).performClick();
        AppDriver.idle();
        assertEquals(R.id.megafonResourceFragment, chatHost().getNavController().getCurrentDestination().getId());

        // Sorted by name, the user himself left out; the search narrows it.
        RecyclerView contacts = (RecyclerView) chatView(R.id.rvConversations);
        // Three contacts, because the logged-in user is left out of the list.
        AppDriver.await(() -> contacts.getAdapter().getItemCount() == 3);
        assertEquals("Anna Andersson", rowText(contacts, 0, R.id.tvResourceName));
        // Work time is shown as start and end hours, for example 13:00-21:00 for row 2.
        assertEquals("13:00-21:00", rowText(contacts, 2, R.id.tvResourceWorkTime));
        ((EditText) chatView(R.id.etSearchResources)).setText("ber");
        AppDriver.idle();
        // The filter runs on the text change plus one idle, and it ignores case: "ber" matches one
        // contact of the three.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Bertil Berg", rowText(contacts, 0, R.id.tvResourceName));

        // A typed id opens a chat only when it is a UUID.
        ((EditText) chatView(R.id.etEnteredMegafonId)).setText("erik");
        // A typed id that is not a UUID shows a toast and keeps the contacts screen.
        chatView(R.id.ivChooseMegafonId).performClick();
        AppDriver.idle();
        assertEquals(app.activity.getString(R.string.invalid_megafon_id), AppDriver.lastToast());
        assertEquals(R.id.megafonResourceFragment, chatHost().getNavController().getCurrentDestination().getId());

        ((EditText) chatView(R.id.etEnteredMegafonId)).setText(UUID.randomUUID().toString());
        // A random UUID is accepted although no contact has it; only the form of the id is
        // checked.
        chatView(R.id.ivChooseMegafonId).performClick();
        AppDriver.idle();
        assertEquals(R.id.megafonChatFragment, chatHost().getNavController().getCurrentDestination().getId());
    }

    @Test
    public void groupMessageReachesEachRecipientsConversation()
    {
        chatView(R.id.ivNewMessage).performClick();
        AppDriver.idle();
        RecyclerView contacts = (RecyclerView) chatView(R.id.rvConversations);
        AppDriver.await(() -> contacts.getAdapter().getItemCount() == 3);
        // A long press starts the selection: Bertil and Cecilia, who has no conversation yet.
        row(contacts, 0).performLongClick();
        // Once selection has started, taps change the selection instead of opening a chat. The
        // header below shows the two recipients this leaves.
        row(contacts, 1).performClick();
        row(contacts, 2).performClick();
        // In selection mode the same icon opens the group message screen instead of the contacts
        // screen.
        chatView(R.id.ivNewMessage).performClick();
        AppDriver.idle();
        assertEquals(R.id.megafonGroupMessageFragment, chatHost().getNavController().getCurrentDestination().getId());
        // The header joins the recipients' names with ", ".
        AppDriver.await(() -> "Bertil Berg, Cecilia Carlsson".equals(((TextView) chatView(R.id.tvOtherUserName)).getText().toString()));

        View send = chatView(R.id.ivSendMessage);
        assertFalse(send.hasOnClickListeners());
        ((EditText) chatView(R.id.etChatInput)).setText("Personalmöte kl 15.");
        send.performClick();
        // After a group send the chat host goes back to the conversations list.
        AppDriver.await(() -> chatHost().getNavController().getCurrentDestination().getId() == R.id.megafonConversationsFragment);
        // The stub stores one message that lists both recipients, not one message per recipient.
        assertEquals(2, message("Personalmöte kl 15.").getAsJsonArray("Recipients").size());

        // Each recipient's conversation ends with it.
        RecyclerView conversations = (RecyclerView) chatView(R.id.rvConversations);
        // Three conversations now, because the recipient who had none gets one.
        AppDriver.await(() -> conversations.getAdapter().getItemCount() == 3);
        for (String name : new String[]{"Bertil Berg", "Cecilia Carlsson"})
        {
            RecyclerView list = (RecyclerView) chatView(R.id.rvConversations);
            AppDriver.await(() -> list.getAdapter().getItemCount() == 3);
            // Both recipients' conversations end with the same message, so their order is not
            // fixed. The position is chosen by the name found in row 0, and row 1 otherwise.
            int position = name.equals(rowText(list, 0, R.id.tvOtherUser)) ? 0 : 1;
            assertEquals(name, rowText(list, position, R.id.tvOtherUser));
            row(list, position).performClick();
            AppDriver.idle();
            RecyclerView messages = (RecyclerView) chatView(R.id.rvChatMessages);
            // Waits until the last row is the group message, shown in the layout for the user's
            // own messages.
            AppDriver.await(() -> messages.getAdapter().getItemCount() > 1
                    && "Personalmöte kl 15.".equals(rowText(messages, messages.getAdapter().getItemCount() - 1, R.id.chat_conversation_row_message_yours)));
            chatView(R.id.ivChatBack).performClick();
            AppDriver.idle();
        }
    }

    @Test
    public void pollingStopsOnPauseAndStartsOnResume()
    {
        // The poller comes from the same static container the app uses. Pausing the activity stops
        // it, and resuming starts it again.
        MegafonPoller poller = ManualDependencyInjection.getInstance().getMegafonPoller();
        assertTrue(poller.isPolling());
        app.controller.pause();
        assertFalse(poller.isPolling());
        app.controller.resume();
        assertTrue(poller.isPolling());
    }

    /**
     * The toolbar's chat button, as on every main-menu screen, opens the end drawer.
     */
    private void openChatPanel()
    {
        // Several views may carry the chat content description, and the last shown one is used.
        // With none shown, button stays null and performClick throws.
        ArrayList<View> buttons = new ArrayList<>();
        app.activity.getWindow().getDecorView().findViewsWithText(buttons, app.activity.getString(R.string.toolbar_chat), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View button = null;
        for (View candidate : buttons)
        {
            if (candidate.isShown())
                button = candidate;
        }
        button.performClick();
        // The drawer slides in frame by frame: each frame lets it compute its scroll.
        DrawerLayout drawer = app.activity.findViewById(R.id.drawerLayout);
        // Stops once the drawer reports open, or else after 60 steps of 16 ms, about 960 ms of
        // looper time.
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.END); frame++)
        {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        AppDriver.idle();
    }

    private ToolbarTop toolbar()
    {
        // Searches the shown main screen for the first visible ToolbarTop, falling back to the
        // first one found. If there is none, get(0) throws.
        View view = app.shown().requireView();
        ArrayList<View> toolbars = new ArrayList<>();
        collectToolbars(view, toolbars);
        for (View toolbar : toolbars)
        {
            if (toolbar.isShown())
                return (ToolbarTop) toolbar;
        }
        return (ToolbarTop) toolbars.get(0);
    }

    private static void collectToolbars(View view, ArrayList<View> toolbars)
    {
        // Depth first with the parent before its children, so outer toolbars come first in the
        // list.
        if (view instanceof ToolbarTop)
            toolbars.add(view);
        if (view instanceof android.view.ViewGroup)
        {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectToolbars(((android.view.ViewGroup) view).getChildAt(i), toolbars);
        }
    }

    private NavHostFragment chatHost()
    {
        // The chat drawer's own NavHostFragment, separate from the main host that AppDriver uses.
        return (NavHostFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.fMegafonNavHostFragment);
    }

    private View chatView(int id)
    {
        // The chat host's current screen. requireView throws if that screen has no view yet.
        Fragment shown = chatHost().getChildFragmentManager().getPrimaryNavigationFragment();
        return shown.requireView().findViewById(id);
    }

    private static String rowText(RecyclerView list, int position, int id)
    {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The row at the position, laid out as the screen shows it. */
    private static View row(RecyclerView list, int position)
    {
        // Measures and lays out the list at 320 by 4000 px so that rows beyond the first screenful
        // are bound. A position that is still unbound gives null, and the next call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static long requested(String path)
    {
        // Counts the HttpExecutor log lines that end with the path, across the whole test so far.
        return ShadowLog.getLogsForTag("HttpExecutor").stream().filter(log -> log.msg.endsWith(path)).count();
    }

    private JsonObject message(String text)
    {
        // Looks through the stub's stored chat messages for an exact text match.
        for (JsonElement element : app.stub.getCompanyData("demo").getAsJsonArray("chatMessages"))
        {
            if (text.equals(element.getAsJsonObject().get("Text").getAsString()))
                return element.getAsJsonObject();
        }
        // On no match an empty object is returned. Reading a field from it gives null, so a
        // caller's condition throws at once instead of waiting.
        return new JsonObject();
    }
}
