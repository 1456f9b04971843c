/*
 * Drives client 501's journal from end to end under Robolectric. Setup adds a draft and a
 * crossed-out note to the seed data, logs in, opens the client's documentation tab and waits for
 * the journal to load. Tests press buttons, build JournalActivity from the intent the app asked to
 * start, and wait on fragments, dialogs and adapters with AppDriver.await. Results are checked in
 * three places: the shared JournalViewModel, the rows of the journal RecyclerView, and the notes
 * held in the stub's company data. WorkManager runs on a synchronous executor, so queued offline
 * sends run as soon as the test marks their constraints met.
 */
package se.priratia.journal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.priratia.AppDriver;
import se.priratia.MainApp;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientDocumentationFragment;
import se.priratia.journal.adapters.JournalEntryAdapter;
import se.priratia.journal.entities.FileInfoDto;
import se.priratia.journal.fragments.FileAttachmentFragment;
import se.priratia.journal.fragments.JournalSelectNoteTypeFragment;
import se.priratia.journal.fragments.JournalSelectPhraseTextFragment;
import se.priratia.journal.fragments.JournalSelectSearchWordFragment;
import se.priratia.journal.fragments.JournalWriteNoteFragment;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.WorkManagerUtils;
import se.priratia.viewmodels.JournalViewModel;

/**
 * Journal notes of a client, written and changed as a user does it: client menu, documentation
 * tab, the journal, and the journal's own screens (JournalActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest
{
    private AppDriver app;
    private ClientDocumentationFragment documentation;

    @Before
    public void openDocumentation() throws Exception
    {
        // Test WorkManager is set up before the app starts so that later work, such as the offline
        // journal queue, runs on the calling thread and can be released through the test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Greta's journal begins with an unsigned draft of anna's and a crossed-out note, above
        // Maja's note with no subjects.
        JsonObject data = AppDriver.seedData();
        // Gson's asList returns a live view of the array, so the add(0, ...) calls below insert
        // into the seed data that AppDriver is given.
        List<JsonElement> notes = data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("journalNotes").asList();
        // Both new notes begin as deep copies of note 9102, so they share its client, journal and
        // subjects, while the seeded note itself stays unchanged.
        JsonObject crossedOut = notes.stream().filter(note -> note.getAsJsonObject().get("ID").getAsInt() == 9102).findFirst().get().getAsJsonObject().deepCopy();
        // Only the copies get an empty ConnectedFiles list; note 9102 keeps whatever files it has.
        crossedOut.add("ConnectedFiles", new JsonArray());
        // The draft is copied after the empty file list is set but before any cross-out fields, so
        // it carries no cross-out data.
        JsonObject draft = crossedOut.deepCopy();
        crossedOut.addProperty("ID", 9105);
        crossedOut.addProperty("Occurred", "/Date(1765795000000)/");
        crossedOut.addProperty("CrossedOut", "/Date(1765796000000)/");
        crossedOut.addProperty("CrossedOutReason", "Fel klient");
        crossedOut.getAsJsonArray("Data").get(0).getAsJsonObject().addProperty("Data", "Olof fick hjälp med dusch.");
        draft.addProperty("ID", 9104);
        draft.addProperty("Occurred", "/Date(1765800000000)/");
        // Without the Signed key the copy counts as unsigned; the My page test also counts
        // unsigned notes by this key's absence.
        draft.remove("Signed");
        draft.getAsJsonArray("Data").get(0).getAsJsonObject().addProperty("Data", "Utkast att ta bort.");
        // The crossed-out copy goes in first and the draft then takes index 0, so the order is
        // draft 9104, then 9105, then the original notes.
        notes.add(0, crossedOut);
        notes.add(0, draft);
        app = new AppDriver(data);
        app.logIn("demo", "anna", "anna123");
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        // Index 2 of the client menu's bottom toolbar is the tab that leads to the documentation
        // fragment awaited next.
        ClientNavigationFragment menu = app.openClient(501);
        ((ViewGroup) menu.requireView().findViewById(R.id.toolbarBottom)).getChildAt(2).performClick();
        AppDriver.await(() -> menu.getCurrentFragment() instanceof ClientDocumentationFragment);
        documentation = (ClientDocumentationFragment) menu.getCurrentFragment();
        documentation.requireView().findViewById(R.id.tvJournalTab).performClick();
        // Setup ends only when note 9102 is in the view model, so every test starts with the
        // journal loaded.
        AppDriver.await(() -> entry(9102) != null);
    }

    @After
    public void tearDown()
    {
        if (app != null)
            app.stop();
    }

    /**
     * Looks up the entry with the id in the JournalViewModel scoped to the main activity. It
     * returns null while the LiveData has no value yet or the id is not listed, which lets await
     * poll on it.
     */
    private JournalEntry entry(int id)
    {
        // A provider on the same activity returns the view model instance the journal page uses
        // for as long as that activity lives.
        JournalViewModel journal = new ViewModelProvider(app.activity).get(JournalViewModel.class);
        if (journal.getEntries().getValue() == null)
            return null;
        for (JournalEntry entry : journal.getEntries().getValue())
            if (entry.getId() == id)
                return entry;
        return null;
    }

    /**
     * Returns the first match in the stub's array, or null when none contains the text.
     */
    private JsonObject storedNote(String text)
    {
        List<JsonObject> notes = storedNotes(text);
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * Matches on a substring of the whole serialized note, so the text may hit any field. The
     * count in the offline test relies on that text being unique.
     */
    private List<JsonObject> storedNotes(String text)
    {
        List<JsonObject> notes = new ArrayList<>();
        // getCompanyData is read on each call, so the result reflects everything the app has sent
        // so far.
        for (JsonElement note : app.stub.getCompanyData("demo").getAsJsonArray("journalNotes"))
            if (note.toString().contains(text))
                notes.add(note.getAsJsonObject());
        return notes;
    }

    /**
     * The button of the journal page starts JournalActivity (one group, one journal: no dialogs).
     */
    private ActivityController<JournalActivity> startJournal()
    {
        // Waits until the page has enabled the button before pressing it.
        AppDriver.await(() -> documentation.requireView().findViewById(R.id.btnNewNote).isEnabled());
        documentation.requireView().findViewById(R.id.btnNewNote).performClick();
        AppDriver.idle();
        // Robolectric records startActivityForResult instead of launching anything. The recorded
        // intent is checked, and JournalActivity is then built from it and driven through setup by
        // hand.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(JournalActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(JournalActivity.class, started.intent).setup();
    }

    /**
     * The fragment currently in JournalActivity's container; tests check its class to know which
     * journal screen is up.
     */
    private static Fragment shown(JournalActivity journal)
    {
        return journal.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
    }

    /**
     * Polls all fragments for a DialogFragment whose dialog is showing, then returns the first one
     * found. It returns null only if that dialog closed between the wait and the scan.
     */
    private static Dialog dialog(JournalActivity journal)
    {
        AppDriver.await(() -> {
            for (Fragment f : journal.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                    return true;
            return false;
        });
        for (Fragment f : journal.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return ((DialogFragment) f).getDialog();
        return null;
    }

    @Test
    public void aNewNoteIsWrittenWithASearchWordSignedAndListed() throws Exception
    {
        JournalActivity journal = startJournal().get();

        // The note types of the journal; a tap on the first opens the editor.
        AppDriver.await(() -> shown(journal) instanceof JournalSelectNoteTypeFragment && noteTypes(journal).getChildCount() > 0);
        // The left touch area of a note type row opens the editor for that type.
        noteTypes(journal).getChildAt(0).findViewById(R.id.vTouchAreaLeft).performClick();
        // The editor counts as ready only when its subject list has views and the adapter holds
        // two subjects.
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0 && subjects(journal).getAdapter().getItemCount() == 2);

        // The text of the first subject, and a search word from its tree.
        View text = subjects(journal).getChildAt(0);
        ((EditText) ((ViewGroup) text.findViewById(R.id.llDynamicNoteContainer)).getChildAt(0)).setText("Greta åt frukost.");
        text.findViewById(R.id.btnSearchWord).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalSelectSearchWordFragment);
        RecyclerView words = shown(journal).requireView().findViewById(R.id.rvSearchWords);
        // The search-word tree shows one root row at first. Its left area expands it to four rows,
        // and the middle area of the second row selects that word.
        AppDriver.await(() -> words.getChildCount() == 1);
        words.getChildAt(0).findViewById(R.id.vTouchAreaLeft).performClick();
        AppDriver.await(() -> words.getChildCount() == 4);
        words.getChildAt(1).findViewById(R.id.vTouchAreaMiddle).performClick();
        // ivDone returns to the editor, which must then show one chosen word under the first
        // subject.
        shown(journal).requireView().findViewById(R.id.ivDone).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0 && subjects(journal).getAdapter().getItemCount() == 2);
        AppDriver.await(() -> ((ViewGroup) subjects(journal).getChildAt(0).findViewById(R.id.llSelectedSearchWords)).getChildCount() == 1);
        assertEquals("Genomförande", ((TextView) shown(journal).requireView().findViewById(R.id.jhvHeaderView).findViewById(R.id.tvHeading)).getText().toString());

        // The time it happened: an earlier one is taken.
        shown(journal).requireView().findViewById(R.id.tvOccurred).performClick();
        // The time label opens a TimePickerDialog through a DialogFragment, which dialog() finds
        // once it is showing.
        TimePickerDialog time = (TimePickerDialog) dialog(journal);
        Calendar earlier = Calendar.getInstance();
        // Half an hour ago, or midnight while that was yesterday (the picker sets today's time).
        earlier.add(Calendar.MINUTE, -Math.min(30, earlier.get(Calendar.HOUR_OF_DAY) * 60 + earlier.get(Calendar.MINUTE)));
        // onTimeChanged sets the dialog's hour and minute as a user's turn of the picker would;
        // the new TimePicker is only the view argument the callback needs.
        time.onTimeChanged(new TimePicker(journal), earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(time.isShowing());

        // Signed after the question.
        shown(journal).requireView().findViewById(R.id.btnSignNote).performClick();
        AlertDialog sign = (AlertDialog) dialog(journal);
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes once the signed note is sent, and its result code must be
        // RESULT_OK.
        AppDriver.await(journal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(journal).getResultCode());

        // The stand-in has it signed, with its search word; back in the journal it is listed signed.
        JsonObject stored = storedNote("Greta åt frukost.");
        assertNotNull(stored);
        assertFalse(stored.get("Signed").isJsonNull());
        assertTrue(stored.toString().contains("Promenad"));
        // Robolectric does not hand results back to the caller, so the OK result is delivered to
        // the main activity by hand. After that, the journal page must list the note as signed.
        shadowOf(app.activity).receiveResult(new Intent(app.activity, JournalActivity.class), Activity.RESULT_OK, null);
        int id = stored.get("ID").getAsInt();
        // The id comes from the stub's stored note, which ties the listed entry to what was sent.
        AppDriver.await(() -> entry(id) != null && entry(id).isSigned());
    }

    @Test
    public void aPhraseTextIsAddedToTheNoteText() throws Exception
    {
        JournalActivity journal = startJournal().get();
        AppDriver.await(() -> shown(journal) instanceof JournalSelectNoteTypeFragment && noteTypes(journal).getChildCount() > 0);
        noteTypes(journal).getChildAt(0).findViewById(R.id.vTouchAreaLeft).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0);

        // The user's phrase texts for the subject, once they have come: a tap on the title adds its text.
        AppDriver.await(() -> subjects(journal).getChildAt(0).findViewById(R.id.btnPhraseText).getVisibility() == View.VISIBLE);
        subjects(journal).getChildAt(0).findViewById(R.id.btnPhraseText).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalSelectPhraseTextFragment
                && ((RecyclerView) shown(journal).requireView().findViewById(R.id.rvPhraseTexts)).getChildCount() == 1);
        ((RecyclerView) shown(journal).requireView().findViewById(R.id.rvPhraseTexts)).getChildAt(0).findViewById(R.id.vTouchAreaTitle).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0);
        EditText text = (EditText) ((ViewGroup) subjects(journal).getChildAt(0).findViewById(R.id.llDynamicNoteContainer)).getChildAt(0);
        // The phrase text lands in the empty first subject field with a newline after it.
        assertEquals("Vi gick en promenad i parken.\n", text.getText().toString());
    }

    @Test
    public void aSignedNoteIsCrossedOutOnlyWithAReason() throws Exception
    {
        // The note menu's cross out opens the journal screens with the note.
        JournalActivity journal = fromMenu(9102, R.id.menu_cross_out);
        // Lets the cross-out screen finish its start before its view is read.
        AppDriver.idle();
        View screen = shown(journal).requireView();

        // Without a reason nothing is sent.
        screen.findViewById(R.id.ivDone).performClick();
        AppDriver.idle();
        assertFalse(journal.isFinishing());
        // Gson's get returns null for a missing key, so this holds only while the stored note has
        // no cross-out.
        assertTrue(storedNote("Greta fick hjälp med dusch.").get("CrossedOut") == null);

        ((EditText) screen.findViewById(R.id.etReason)).setText("Fel klient");
        screen.findViewById(R.id.ivDone).performClick();
        // The note is sent only once a reason is filled in, and the reason is stored as typed.
        AppDriver.await(() -> storedNote("Greta fick hjälp med dusch.").has("CrossedOut"));
        assertEquals("Fel klient", storedNote("Greta fick hjälp med dusch.").get("CrossedOutReason").getAsString());
        AppDriver.await(journal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(journal).getResultCode());

        // Back in the journal the note is struck through, with its label.
        shadowOf(app.activity).receiveResult(new Intent(app.activity, JournalActivity.class), Activity.RESULT_OK, null);
        AppDriver.await(() -> entry(9102) != null && entry(9102).getCrossedOut() != null);
        TextView label = row(9102).findViewById(R.id.tvCrossedOut);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("MAKULERAD", label.getText().toString());
        // The heading must be drawn with the strike-through paint flag set.
        assertTrue((((TextView) row(9102).findViewById(R.id.tvHeading)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void aNoteSavedOfflineWaitsOnThePhoneAndIsSentWhenOnline() throws Exception
    {
        JournalActivity journal = startJournal().get();
        AppDriver.await(() -> shown(journal) instanceof JournalSelectNoteTypeFragment && noteTypes(journal).getChildCount() > 0);
        noteTypes(journal).getChildAt(0).findViewById(R.id.vTouchAreaLeft).performClick();
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0);
        ((EditText) ((ViewGroup) subjects(journal).getChildAt(0).findViewById(R.id.llDynamicNoteContainer)).getChildAt(0)).setText("Skrivet utan nät.");

        // The active network is kept so it can be put back later; setting it to null makes the app
        // see no connection.
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Save, not sign, is used while offline; the activity still finishes and the note is kept
        // on the phone.
        shown(journal).requireView().findViewById(R.id.btnSaveNote).performClick();
        AppDriver.await(journal::isFinishing);

        // Listed as waiting on the phone, in the journal's law and group, with its retry; the
        // stand-in has nothing yet.
        shadowOf(app.activity).receiveResult(new Intent(app.activity, JournalActivity.class), Activity.RESULT_OK, null);
        // The entry is looked up by its text, since a note held only on the phone has no id from
        // the stub.
        AppDriver.await(() -> waiting("Skrivet utan nät.") != null && waiting("Skrivet utan nät.").isPinned());
        assertTrue(storedNote("Skrivet utan nät.") == null);
        View row = row(waiting("Skrivet utan nät."));
        assertEquals("SoL", ((TextView) row.findViewById(R.id.jbvBadge)).getText().toString());
        assertEquals("Skriven av Anna Andersson, (Undersköterska), Hemtjänst Norr", ((TextView) row.findViewById(R.id.tvAuthoredBy)).getText().toString());

        // A retry while the network is still off keeps the one queued send, and the row its retry.
        row.findViewById(R.id.ivRetryButton).performClick();
        AppDriver.await(() -> waiting("Skrivet utan nät.").isPinned());
        row = row(waiting("Skrivet utan nät."));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivRetryButton).getVisibility());

        // The network is back: the queued note is sent; a tap on the retry the row still shows
        // sends no copy, and the list reads its notes anew.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Only ENQUEUED work of the QUEUE_JOURNAL unique chain is released. With the synchronous
        // executor, that work runs inside setAllConstraintsMet, so the note is stored by the next
        // line.
        for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfosForUniqueWork("QUEUE_JOURNAL").get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                WorkManagerTestInitHelper.getTestDriver(app.activity).setAllConstraintsMet(info.getId());
        // The stored note carries the author's title from the note kept on the phone.
        assertEquals("Undersköterska", storedNote("Skrivet utan nät.").get("CreatedByTitle").getAsString());
        // A tap on the stale retry after the send must not add a copy; exactly one matching stored
        // note must remain once all requests are done.
        row.findViewById(R.id.ivRetryButton).performClick();
        AppDriver.await(() -> waiting("Skrivet utan nät.") == null);
        AppDriver.awaitRequestsDone();
        assertEquals(1, storedNotes("Skrivet utan nät.").size());
    }

    @Test
    public void anUnsignedNoteIsEditedAndSigned() throws Exception
    {
        // Listed unsigned; the note menu's edit opens the editor with the note and its time.
        AppDriver.await(() -> row(9103) != null);
        // The unsigned label is checked before the edit, and 9101's cross-out label is checked as
        // hidden.
        assertEquals("OSIGNERAD", ((TextView) row(9103).findViewById(R.id.tvHeadingNotSigned)).getText().toString());
        AppDriver.await(() -> row(9101) != null);
        assertEquals(View.GONE, row(9101).findViewById(R.id.tvCrossedOut).getVisibility());
        // The edit item starts JournalActivity with note 9103 already in the editor.
        JournalActivity journal = fromMenu(9103, R.id.menu_edit);
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0);
        EditText text = (EditText) ((ViewGroup) subjects(journal).getChildAt(0).findViewById(R.id.llDynamicNoteContainer)).getChildAt(0);
        assertEquals("Utkast om måltiden.", text.getText().toString());
        // The editor must show the Occurred time from the seeded note.
        assertOccurred(journal, 1765700000000L);
        // The journal read that the editor starts is answered before the user signs.
        AppDriver.awaitRequestsDone();
        AppDriver.idle();

        text.setText("Greta åt lunch.");
        shown(journal).requireView().findViewById(R.id.btnSignNote).performClick();
        ((AlertDialog) dialog(journal)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(journal::isFinishing);
        JsonObject stored = storedNote("Greta åt lunch.");
        // The signed note keeps id 9103, so the edit replaced the draft rather than adding a new
        // note.
        assertEquals(9103, stored.get("ID").getAsInt());
        assertFalse(stored.get("Signed").isJsonNull());

        // Back in the journal it is listed signed at once.
        shadowOf(app.activity).receiveResult(new Intent(app.activity, JournalActivity.class), Activity.RESULT_OK, null);
        AppDriver.await(() -> entry(9103) != null && entry(9103).isSigned());
    }

    @Test
    public void myPageListsTheUnsignedNotesAndOneOpensFilledInAndIsSigned() throws Exception
    {
        // Back to the main menu, then My page: only the user's notes without a signing.
        app.activity.onBackPressed();
        AppDriver.await(() -> app.destination() == R.id.navigationFragment);
        ((ViewGroup) app.view(R.id.toolbarBottom)).getChildAt(3).performClick();
        // The expected count comes from the stub: notes by creator id 101 that have no Signed key.
        long unsigned = app.stub.getCompanyData("demo").getAsJsonArray("journalNotes").asList().stream()
                .filter(note -> note.getAsJsonObject().get("CreatedById").getAsInt() == 101 && !note.getAsJsonObject().has("Signed")).count();
        AppDriver.await(() -> app.view(R.id.rvUnsignedJournalNotes) != null
                && ((RecyclerView) app.view(R.id.rvUnsignedJournalNotes)).getAdapter().getItemCount() == unsigned);

        // Olof's note, whose journal the app has not read: it opens filled in, under its journal.
        RecyclerView notes = (RecyclerView) app.view(R.id.rvUnsignedJournalNotes);
        // Robolectric gives the list no size, so it is measured at 1080 wide and up to 4000 high
        // and laid out. This makes its rows exist as children that can be searched.
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        notes.layout(0, 0, 1080, 4000);
        // Every row titled with the other client's name is clicked, which records the start of
        // JournalActivity.
        for (int i = 0; i < notes.getChildCount(); i++)
            if (((TextView) notes.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().equals("Olof Berg"))
                notes.getChildAt(i).performClick();
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // The intent from My page is enough to open the note, even though that client's journal
        // was never loaded.
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class, started.intent).setup().get();
        AppDriver.await(() -> shown(journal) instanceof JournalWriteNoteFragment && subjects(journal).getChildCount() > 0);
        EditText text = (EditText) ((ViewGroup) subjects(journal).getChildAt(0).findViewById(R.id.llDynamicNoteContainer)).getChildAt(0);
        assertEquals("Olof vilade efter lunch.", text.getText().toString());
        assertOccurred(journal, 1765600000000L);
        View header = shown(journal).requireView().findViewById(R.id.jhvHeaderView);
        // The header's subheading names the journal the note belongs to.
        assertEquals("Social dokumentation", ((TextView) header.findViewById(R.id.tvSubHeading)).getText().toString());

        // Signed, it reaches the stand-in.
        shown(journal).requireView().findViewById(R.id.btnSignNote).performClick();
        ((AlertDialog) dialog(journal)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(journal::isFinishing);
        // The stored note has a non-null Signed value after the signing.
        assertFalse(storedNote("Olof vilade efter lunch.").get("Signed").isJsonNull());
    }

    @Test
    public void aSignedNoteIsFlaggedFromItsMenu() throws Exception
    {
        // The menu item sets IsFlagged on the stored note; the entry and then the row's flag icon
        // must follow.
        View row = pickFromMenu(9102, R.id.menu_activeate_note);
        AppDriver.await(() -> storedNote("Greta fick hjälp med dusch.").get("IsFlagged").getAsBoolean());
        AppDriver.await(() -> entry(9102) != null && entry(9102).isFlagged());
        AppDriver.await(() -> row(9102).findViewById(R.id.ivFlag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnsignedNoteIsDeletedFromItsMenu() throws Exception
    {
        AppDriver.await(() -> row(9105) != null);
        // Before the delete, 9105's row shows its cross-out label; the same check is repeated
        // after the rows shift.
        assertEquals(View.VISIBLE, row(9105).findViewById(R.id.tvCrossedOut).getVisibility());
        // Unsigned draft 9104 is deleted from its own row menu.
        pickFromMenu(9104, R.id.menu_delete);
        // The delete asks first; the positive button of the latest AlertDialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> storedNote("Utkast att ta bort.") == null);
        // The draft must be gone from the stub, the view model and the list.
        AppDriver.await(() -> entry(9104) == null && row(9104) == null);
        // The rows below move up; the note with no subjects isn't drawn as the crossed-out note
        // that stood in its row.
        assertEquals(View.VISIBLE, row(9105).findViewById(R.id.tvCrossedOut).getVisibility());
        // Both the label and the paint flag are checked, because a row view can carry them over
        // from the note it showed before.
        assertEquals(View.GONE, row(9101).findViewById(R.id.tvCrossedOut).getVisibility());
        assertEquals(0, ((TextView) row(9101).findViewById(R.id.tvHeading)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void aNotesAttachmentsAreListedAndOneIsOpened() throws Exception
    {
        // The path is fixed when the class loads; each test has its own cache directory.
        FileAttachmentFragment.attachmentsDirPath = app.activity.getCacheDir().getPath() + "/attachments";
        // The list finds the files among the client's files, which the client's page loads.
        ClientEntity greta = MainApp.getInstance().getSharedData().getClient();
        // The cache key is "clientfiles" plus the client's unique key. Waiting for it means the
        // note's files can be matched when the list opens.
        AppDriver.await(() -> MainApp.getInstance().getCacheData("clientfiles" + greta.getUniqueKey()) != null);
        AppDriver.await(() -> row(9102) != null);
        // The attachments link shows only on a note with connected files, and a click opens the
        // note's file list.
        TextView attachments = row(9102).findViewById(R.id.tvEditFileAttachment);
        assertEquals(View.VISIBLE, attachments.getVisibility());
        attachments.performClick();
        AppDriver.await(() -> app.destination() == R.id.journalNoteFileFragment);

        RecyclerView files = app.shown().requireView().findViewById(R.id.recycler_view);
        // Three rows, one for each file connected to note 9102.
        AppDriver.await(() -> files.getChildCount() == 3);
        // Android keeps the screen's arguments through a Parcel when the app goes to the background.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(app.shown().requireArguments());
        parcel.setDataPosition(0);
        // FileInfoDto's class loader is passed so the parcelable list can be rebuilt.
        ArrayList<FileInfoDto> kept = parcel.readBundle(FileInfoDto.class.getClassLoader()).getParcelableArrayList("connectedFiles");
        assertEquals("plan.txt", kept.get(1).getName());
        assertEquals(56, (int) kept.get(1).getFileId());
        // The third row's link opens the file screen, which fetches and shows that file.
        files.getChildAt(2).findViewById(R.id.tvEditFileAttachment).performClick();
        AppDriver.await(() -> app.destination() == R.id.fileAttachmentFragment);

        // The file (a picture) is fetched from the stand-in, kept on the phone byte for byte and
        // handed to a viewer.
        Intent[] viewer = new Intent[1];
        AppDriver.await(() -> (viewer[0] = shadowOf(app.activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("image/png", viewer[0].getType());
        File saved = new File(FileAttachmentFragment.attachmentsDirPath, "foto.png");
        String sent = app.stub.getCompanyData("demo").getAsJsonArray("journalFiles").get(2).getAsJsonObject().get("ContentBase64").getAsString();
        // The stub's third journal file is Base64-decoded and compared with the saved bytes, so
        // any change in download or decoding fails here.
        assertArrayEquals(Base64.getDecoder().decode(sent), Files.readAllBytes(saved.toPath()));
    }

    /**
     * The row of the listed note on the journal page, or null.
     */
    private View row(int id)
    {
        // Gives null when the entry is null or not listed, because indexOf then finds nothing.
        return row(entry(id));
    }

    private View row(JournalEntry entry)
    {
        RecyclerView list = documentation.requireView().findViewById(R.id.rvJournalEntries);
        // The position comes from the adapter's own entry list, by equality with the view model's
        // entry.
        int i = ((JournalEntryAdapter) list.getAdapter()).getEntries().indexOf(entry);
        if (i < 0)
            return null;
        // Scrolling and idling make the RecyclerView bind a holder at the position. Without this,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(i);
        AppDriver.idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Picks the item of the note's menu that opens the journal screens, as the journal page starts
     * them.
     */
    private JournalActivity fromMenu(int id, int item)
    {
        // The menu item records a start of JournalActivity, which is then built from that intent
        // and set up.
        pickFromMenu(id, item);
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(JournalActivity.class, started.intent).setup().get();
    }

    /**
     * The editor shows the time the note tells of.
     */
    private static void assertOccurred(JournalActivity journal, long time)
    {
        TextView occurred = shown(journal).requireView().findViewById(R.id.tvOccurred);
        // endsWith allows text before the time; the expected part is formatted with the same
        // CalendarUtil.format2 and DATE_TIME format.
        assertTrue(occurred.getText().toString().endsWith(CalendarUtil.format2(new Date(time), CalendarUtil.DateFormat.DATE_TIME)));
    }

    /**
     * Opens the menu of the note's row and taps the item.
     */
    private View pickFromMenu(int id, int item)
    {
        // Waits until the note has a bound row before opening its menu.
        AppDriver.await(() -> row(id) != null);
        View row = row(id);
        row.findViewById(R.id.ivJournalMoreButton).performClick();
        // The popup that the more button showed is taken from Robolectric's record of the latest
        // PopupMenu.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible for this note; a hidden item fails the test before it is run.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        // performIdentifierAction runs the item's action as a tap would, with no flags.
        menu.getMenu().performIdentifierAction(item, 0);
        // Idling lets the action's posted work run before the row is returned.
        AppDriver.idle();
        return row;
    }

    /**
     * The listed note that is only on the phone, with the text.
     */
    private JournalEntry waiting(String text)
    {
        // getAllEntries is searched rather than getEntries, since the note held only on the phone
        // is looked for there.
        JournalViewModel journal = new ViewModelProvider(app.activity).get(JournalViewModel.class);
        if (journal.getAllEntries().getValue() == null)
            return null;
        for (JournalEntry entry : journal.getAllEntries().getValue())
            if (entry.isEditable() && entry.getSubjects() != null && !entry.getSubjects().isEmpty() && text.equals(entry.getSubjects().get(0).getValue()))
                return entry;
        return null;
    }

    private static RecyclerView noteTypes(JournalActivity journal)
    {
        // The note type list of the screen currently shown; it exists only while that screen is
        // JournalSelectNoteTypeFragment.
        return shown(journal).requireView().findViewById(R.id.rvJournalNoteTypeList);
    }

    private static RecyclerView subjects(JournalActivity journal)
    {
        // The editor's subject list; it exists only while the shown screen is
        // JournalWriteNoteFragment.
        return shown(journal).requireView().findViewById(R.id.rvSubjects);
    }
}
