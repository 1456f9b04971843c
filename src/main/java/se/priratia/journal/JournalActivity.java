/*
 * Picks the first journal screen from the launch intent and hands it to the JFragmentOrganizer
 * singleton. On every onCreate that singleton is reinitialized and attached to this activity's
 * container. On a restore it stops after attaching, leaving the restored screens in place instead
 * of stacking a new first screen. Screens call back here for the progress bar, connectivity,
 * closing and marking unsaved changes.
 */
package se.priratia.journal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.journal.fragments.JFragmentOrganizer;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.mobilomsorg.R;

/**
 * The journal's screen for writing a note, started from the documentation tab with the chosen
 * group ("groupID", "groupName") and journal type ("journalType"); it answers request 4122. It
 * hosts the journal's screens (JFragmentOrganizer): for a new note the note-type list first, or,
 * from a note's menu (extra "callerID"), 1 edit, 2 cross out, 3 an action and 4 a result note,
 * with journalTypeId, journalNoteTypeId, noteViewDtoId and for 3 and 4 the journalEntry.
 */
public class JournalActivity extends AppCompatActivity {

    /**
     * Set by onInputChanged and onDataChanged and never cleared here, so once true it stays true
     * for the activity's life.
     */
    private boolean dataChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);

        // Called before getInstance so the organizer is set up afresh for this activity. attach
        // must come before any showFragment call.
        JFragmentOrganizer.initInstance();
        JFragmentOrganizer organizer = JFragmentOrganizer.getInstance();
        organizer.attach(this, R.id.llFragmentContainer);
        if (savedInstanceState != null)
            return;

        Intent intent = getIntent();
        // A copy of the extras, or an empty bundle, so screens get every extra plus the keys added
        // below without changing the intent.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        // A missing or unlisted callerID falls through to the new-note path.
        switch (intent.getIntExtra("callerID", 0)) {
            case 1:
                // Only the edit path sets editing; the other paths pass the extras as they came.
                bundle.putBoolean("editing", true);
                organizer.showFragment(2, bundle, false);
                break;
            case 2:
                organizer.showFragment(12, bundle, false);
                break;
            case 3:
                // Action and result notes take the group of the note they answer, overwriting any
                // groupID or groupName already in the extras.
                organizer.showFragment(15, withParent(bundle), false);
                break;
            case 4:
                organizer.showFragment(16, withParent(bundle), false);
                break;
            default:
                JournalType journalType = (JournalType) intent.getSerializableExtra("journalType");
                // An explicit journalTypeId extra wins over the id of the journalType object;
                // without either, no journalTypeId is set.
                if (journalType != null && !bundle.containsKey("journalTypeId"))
                    bundle.putInt("journalTypeId", journalType.getId());
                organizer.showFragment(7, bundle, false);
                break;
        }
    }

    /**
     * An action or result note is written under the note it answers.
     */
    private static Bundle withParent(Bundle bundle) {
        // Without a journalEntry the bundle is returned unchanged and no parentId is set.
        JournalEntry parent = (JournalEntry) bundle.getSerializable("journalEntry");
        if (parent != null) {
            bundle.putInt("parentId", parent.getId());
            bundle.putInt("groupID", parent.getGroupId());
            bundle.putString("groupName", parent.getGroupName());
        }
        return bundle;
    }

    public void showLoading() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public boolean hasConnection() {
        return ConnectivityUtil.getInstance().isConnected();
    }

    /**
     * Same answer as hasConnection.
     */
    public boolean isOnline() {
        return hasConnection();
    }

    /**
     * Closes the shown screen: back to the previous one, or out of the journal.
     */
    public void closeFragment() {
        JFragmentOrganizer.getInstance().goBack();
    }

    /**
     * Something typed that is not saved yet.
     */
    public void onInputChanged() {
        dataChanged = true;
    }

    public void onDataChanged() {
        dataChanged = true;
    }

    public boolean hasDataChanged() {
        return dataChanged;
    }
}
