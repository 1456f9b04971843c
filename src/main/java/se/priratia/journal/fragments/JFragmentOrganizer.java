/*
 * Maps integer references to journal dialogs and screen fragments through a singleton organizer,
 * and passes setup bundles on to them. getInstance creates the instance on first use through
 * initInstance, which also attaches the shared async and work request helpers. getDialogFragment
 * and getFragment each return null for any number they don't list. Setup is handed to each
 * fragment's own setUp method.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.dialogs.DialogConfirmSignJournal;
import se.priratia.journal.dialogs.DialogConfirmSignJournalEdit;
import se.priratia.journal.dialogs.DialogConfirmTossJournal;
import se.priratia.journal.dialogs.DialogConfirmTossJournalEdit;
import se.priratia.journal.dialogs.DialogSelectGroupJournal;
import se.priratia.journal.dialogs.DialogSelectNoteTypeJournal;
import se.priratia.journal.dialogs.DialogSelectSearchWordJournal;
import se.priratia.journal.dialogs.DialogSelectTypeJournal;
import se.priratia.journal.dialogs.DialogTimePickerJournal;
import se.priratia.journal.interfaces.JAsyncRequests;
import se.priratia.journal.interfaces.JDialogFragment;
import se.priratia.journal.interfaces.JWorkRequests;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.journal.requests.JWorkRequestUtil;

public class JFragmentOrganizer extends FragmentOrganizer {
    private JAsyncRequests asyncRequests;
    private JWorkRequests workRequests;

    /**
     * Stored statically. Every call to initInstance replaces it, so references fetched earlier
     * keep pointing at the old organizer.
     */
    private static JFragmentOrganizer instance;

    public static JFragmentOrganizer getInstance() {
        if(instance == null) {
            initInstance();
        }
        return instance;
    }

    private JFragmentOrganizer() {
    }

    /**
     * Public, so callers can rebuild the organizer at any time. The new instance gets the request
     * helpers returned by each helper class's getInstance.
     */
    public static void initInstance() {
        instance = new JFragmentOrganizer();
        instance.setAsyncRequests(JAsyncRequestUtil.getInstance());
        instance.setWorkRequests(JWorkRequestUtil.getInstance());
    }

    @Override
    public DialogFragment getDialogFragment(int fragmentReference) {
        // Stays null for numbers not listed. For example, 2 gives null here, although getFragment
        // builds a screen for it.
        DialogFragment fragment = null;

        switch(fragmentReference) {

            case 3:
                fragment = DialogSelectGroupJournal.newInstance();
                break;
            case 4:
                fragment = DialogSelectTypeJournal.newInstance();
                break;
            case 5:
                fragment = DialogSelectNoteTypeJournal.newInstance();
                break;
            case 6:
                fragment = DialogSelectSearchWordJournal.newInstance();
                break;
            case 9:
                // Reference 9 also appears in getFragment, where it builds a phrase text screen,
                // so which of the two is created depends on the method called.
                fragment = DialogTimePickerJournal.newInstance();
                break;
            case 10:
                fragment = DialogConfirmTossJournal.newInstance();
                break;
            case 11:
                fragment = DialogConfirmSignJournal.newInstance();
                break;
            case 13:
                fragment = DialogConfirmSignJournalEdit.newInstance();
                break;
            case 14:
                fragment = DialogConfirmTossJournalEdit.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public IBaseFragment getFragment(int fragmentReference) {
        // Stays null for numbers not listed. For example, 3 gives null here, although
        // getDialogFragment builds a dialog for it.
        IBaseFragment fragment = null;
        switch(fragmentReference) {

            case 2:
                fragment = new JournalWriteNoteFragment();
                break;
            case 7:
                fragment = new JournalSelectNoteTypeFragment();
                break;
            case 8:
                fragment = new JournalSelectSearchWordFragment();
                break;
            case 9:
                fragment = new JournalSelectPhraseTextFragment();
                break;
            case 12:
                fragment = new JournalCrossOutNoteFragment();
                break;
            case 15:
                fragment = new JournalWriteActionFragment();
                break;
            case 16:
                fragment = new JournalWriteResultFragment();
                break;

            case 17:
                fragment = new JournalNoteFileFragment();
                break;
        }
        return fragment;
    }

    @Override
    public void setUpDialogFragment(DialogFragment fragment, Bundle bundle) {
        // The cast requires every dialog passed in to implement JDialogFragment. Any other
        // DialogFragment throws ClassCastException before setUp runs.
        JDialogFragment d = (JDialogFragment) fragment;
        d.setUp(bundle);
    }

    @Override
    public void setUpFragment(IBaseFragment fragment, Bundle bundle) {
        fragment.setUp(bundle);
    }

    public JAsyncRequests getAsyncRequests() {
        return asyncRequests;
    }

    public JWorkRequests getWorkRequests() {
        return workRequests;
    }

    /**
     * These setters are public, so a caller can replace the helpers that initInstance attached.
     */
    public void setAsyncRequests(JAsyncRequests asyncRequests) {
        this.asyncRequests = asyncRequests;
    }

    public void setWorkRequests(JWorkRequests workRequests) {
        this.workRequests = workRequests;
    }
}
