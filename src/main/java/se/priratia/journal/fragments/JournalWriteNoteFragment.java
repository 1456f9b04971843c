/*
 * Runs the note editor in three stages. setUp copies the arguments, onCreateView binds the views
 * and buttons, and onViewCreated loads the client's journal types and then its note types. It then
 * finds the template, refills it from the edited note when editing, and builds the subject
 * adapter. subjects, noteType and occurred stay in the fragment, so a view that is made anew is
 * filled from them without loading again. Saving and signing both build a CreateNoteDto from
 * subjects and occurred. A sent or queued request finishes the activity with RESULT_OK, while a
 * delete request hides the loading and shows a toast.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.adapters.JournalSubjectAdapter;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.journal.dialogs.DialogConfirmSignJournal;
import se.priratia.journal.dialogs.DialogConfirmTossJournal;
import se.priratia.journal.dialogs.DialogTimePickerJournal;
import se.priratia.journal.entities.CreateNoteDto;
import se.priratia.journal.entities.CreateNoteSubjectDto;
import se.priratia.journal.entities.NoteDataViewDto;
import se.priratia.journal.entities.NoteSearchWordViewDto;
import se.priratia.journal.listeners.OnAllComponentsValidatedListener;
import se.priratia.journal.listeners.OnCreateJournalNoteListener;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnJournalTypesCompleteListener;
import se.priratia.journal.listeners.OnSignJournalNoteListener;
import se.priratia.journal.requests.JWorkRequestUtil;
import se.priratia.journal.utils.JournalCacheUtil;
import se.priratia.journal.utils.SharedDataUtil;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalSubject;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.viewmodels.JournalViewModel;

/**
 * Writes a note of the chosen note type, or edits an unsigned one (editing, noteViewDtoId): one
 * row per subject (JournalSubjectAdapter), the time it happened (now, or earlier through the time
 * dialog, no future times), then saved as it is or signed (sign dialog). The note goes to the server through
 * JWorkRequestUtil; without a network it waits on the device and the list offers a retry.
 */
public class JournalWriteNoteFragment extends Fragment implements IBaseFragment {

    /**
     * A missing Bundle int defaults to 0. A parentId of 0 means no parent note, and fillIn
     * replaces groupId with the edited note's group.
     */
    private int groupId;
    private String groupName;
    private int journalTypeId;
    private int journalNoteTypeId;
    private int noteViewDtoId;
    private int parentId;
    /**
     * True for an unsigned note being changed: it is refilled from entry and sent with updateNote
     * under noteViewDtoId instead of being created.
     */
    private boolean editing;

    private JournalType journalType;
    /**
     * Null until the note types have loaded and the template is found, and save does nothing while
     * it is null.
     */
    private JournalNoteType noteType;
    private JournalEntry entry;
    /**
     * The template's subjects: their values and checked search words are what buildNote sends.
     * While this is still null, onViewCreated knows it must load.
     */
    private List<JournalSubject> subjects;
    private JournalSubjectAdapter adapter;
    /**
     * Starts at the time the fragment is created. The field is final, so pickTime and fillIn copy
     * times into it rather than replacing it.
     */
    private final Calendar occurred = Calendar.getInstance();

    private JournalHeaderView headerView;
    private ToolbarWarningView warningView;
    private TextView occurredView;
    private RecyclerView recyclerView;
    private Button signButton;

    @Override
    public void setUp(Bundle bundle) {
        groupId = bundle.getInt("groupID");
        groupName = bundle.getString("groupName");
        journalTypeId = bundle.getInt("journalTypeId");
        journalNoteTypeId = bundle.getInt("journalNoteTypeId");
        noteViewDtoId = bundle.getInt("noteViewDtoId");
        parentId = bundle.getInt("parentId");
        editing = bundle.getBoolean("editing");
        // May be absent. onCreateView then looks it up by journalTypeId in JournalCacheUtil, and
        // the journal-type load can still set it from the edited entry.
        journalType = (JournalType) bundle.getSerializable("journalType");
        // My page hands on the note; the journal's list has it read.
        if (editing)
            entry = bundle.containsKey("journalEntry") ? (JournalEntry) bundle.getSerializable("journalEntry") : JournalCacheUtil.getEntry(noteViewDtoId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_write_note, container, false);
        headerView = view.findViewById(R.id.jhvHeaderView);
        warningView = view.findViewById(R.id.tbWarning);
        occurredView = view.findViewById(R.id.tvOccurred);
        recyclerView = view.findViewById(R.id.rvSubjects);
        signButton = view.findViewById(R.id.btnSignNote);
        ((JournalClientInfoView) view.findViewById(R.id.jcivClientInfo)).setClientEntity(SharedDataUtil.getClientEntity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (journalType == null)
            journalType = JournalCacheUtil.getJournalType(journalTypeId);
        // Shows what is known at this point; it runs again once the note type has loaded.
        showHeader();
        headerView.setOnJournalHeaderCancelListener(this::cancel);
        showOccurred();
        occurredView.setOnClickListener(v -> pickTime());
        view.findViewById(R.id.btnSaveNote).setOnClickListener(v -> save());
        signButton.setOnClickListener(v -> {
            if (adapter == null)
                return;
            // requestValidation marks the state of every subject first. The sign confirmation
            // opens only when all subjects are complete, even if the button is dimmed.
            adapter.requestValidation();
            if (adapter.allSubjectsComplete())
                confirmSign();
        });

        // The host must be a JournalActivity. Without a connection, the warning bar shows from the
        // start.
        if (!((JournalActivity) getActivity()).hasConnection())
            onInternetDisconnected();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the subjects are already loaded, only a new view was made, so the entered values
        // are shown again without a request.
        if (subjects != null) {
            showSubjects();
            return;
        }

        ((JournalActivity) getActivity()).showLoading();
        ClientEntity client = SharedDataUtil.getClientEntity();
        // From My page the client's journals are not read yet: the note's journal is the one of its type.
        JFragmentOrganizer.getInstance().getAsyncRequests().getJournalTypes(client, new OnJournalTypesCompleteListener() {
            @Override
            public void onFailure() {
                failed();
            }

            @Override
            public void onComplete(List<JournalType> list) {
                // Takes a type only when no journal type is set yet and an edited entry exists:
                // entry type 3 picks the journal whose typeId is 3. The note types are fetched in
                // either case.
                for (JournalType type : list) {
                    if (journalType == null && entry != null && type.getTypeId() == entry.getTypeId())
                        journalType = type;
                }
                fetchNoteTypes(client);
            }
        });
    }

    /**
     * The second load step, reached only after the journal types have answered. Its loading
     * indicator was shown in onViewCreated.
     */
    private void fetchNoteTypes(ClientEntity client) {
        JFragmentOrganizer.getInstance().getAsyncRequests().fetchJournalNoteTypes(client, new OnJournalNoteTypesCompleteListener() {
            @Override
            public void onFailure() {
                // The callback can arrive after the fragment has left its activity, in which case
                // nothing is touched.
                if (getActivity() == null)
                    return;
                ((JournalActivity) getActivity()).hideLoading();
                ToastUtil.showToast(getString(R.string.something_went_wrong_connectivity), getLayoutInflater(), getContext());
            }

            @Override
            public void onComplete(List<JournalNoteType> list) {
                if (getActivity() == null)
                    return;
                ((JournalActivity) getActivity()).hideLoading();
                noteType = findNoteType(list);
                // When no template has journalNoteTypeId, subjects stay null, so neither save nor
                // sign can go ahead.
                if (noteType == null) {
                    ToastUtil.showToast(getString(R.string.note_missing), getLayoutInflater(), getContext());
                    return;
                }
                subjects = noteType.getSubjects();
                // Refilled only after subjects exist, because fillIn writes into them.
                if (editing)
                    fillIn(entry);
                // Runs again now that noteType can supply the heading.
                showHeader();
                showSubjects();
            }
        });
    }

    /**
     * Depth-first: each type is compared before its children are searched, and the first match
     * wins. Looking for 12 in [5 with child 12, then 12] returns the child of 5.
     */
    private JournalNoteType findNoteType(List<JournalNoteType> list) {
        if (list == null)
            return null;
        for (JournalNoteType type : list) {
            if (type.getTemplateId() == journalNoteTypeId)
                return type;
            JournalNoteType child = findNoteType(type.getChildren());
            if (child != null)
                return child;
        }
        return null;
    }

    /**
     * An unsigned note being edited: its time, text and search words.
     */
    private void fillIn(JournalEntry entry) {
        if (entry == null)
            return;
        // Without a saved time, the note keeps the current time.
        if (entry.getOccurred() != null)
            occurred.setTime(entry.getOccurred());
        showOccurred();
        // Keeps the note in its own group when it is sent again.
        groupId = entry.getGroupId();
        if (entry.getNoteView().getData() == null)
            return;
        for (NoteDataViewDto data : entry.getNoteView().getData()) {
            for (JournalSubject subject : subjects) {
                // Subjects and saved rows are matched by name2 against the row title, not by id. A
                // subject with no name2 stays empty, and a later row with the same title
                // overwrites the value.
                if (subject.getName2() != null && subject.getName2().equals(data.getTitle())) {
                    subject.setValue(data.getData());
                    if (data.getSearchWords() != null) {
                        // The saved search word ids join the subject's selected ids, which
                        // buildNote sends.
                        for (NoteSearchWordViewDto word : data.getSearchWords())
                            subject.getSelectedIds().add(word.getID());
                    }
                }
            }
        }
    }

    private void showSubjects() {
        // A new adapter each time, but over the same subjects list, so entered values survive a
        // new view.
        adapter = new JournalSubjectAdapter(subjects, journalType, 0);
        adapter.setFragment(this);
        adapter.setValidatedListener(new OnAllComponentsValidatedListener() {
            @Override
            public void onAllValidated() {
                // Full opacity when every subject validates and half opacity when not; the sign
                // tap validates again either way.
                signButton.setAlpha(1f);
            }

            @Override
            public void onNotAllValidated() {
                signButton.setAlpha(0.5f);
            }
        });
        recyclerView.setAdapter(adapter);
        MainApp app = MainApp.getInstance();
        if (app.getCurrentUser() != null && app.getCurrentUser().getConfigs().isUsePhraseTexts()) {
            // The note-type screen loads the group's phrase texts; they may arrive after this.
            new ViewModelProvider(requireActivity()).get(JournalViewModel.class).getPhraseTexts().observe(getViewLifecycleOwner(), texts -> {
                // Runs for each new list of phrase texts while the view lives. The observer is
                // tied to the view's lifecycle, and LiveData delivers a value that is already
                // present at once.
                adapter.setPhraseTexts(texts);
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The journal (law and name) and the note type in the header, also when the view is made anew
     * on coming back from the search word or phrase text screen.
     */
    private void showHeader() {
        if (journalType != null) {
            headerView.setCurrentType(journalType.getLaw());
            headerView.setSubHeading(journalType.getName());
        }
        if (noteType != null)
            headerView.setHeading(noteType.getName());
    }

    private void showOccurred() {
        occurredView.setText(getString(R.string.journal_write_note_time) + ": "
                + CalendarUtil.format2(occurred.getTime(), CalendarUtil.DateFormat.DATE_TIME));
    }

    /**
     * The time dialog: the time the note tells of, now or earlier.
     */
    private void pickTime() {
        Bundle bundle = new Bundle();
        // The dialog starts from the current value of occurred.
        bundle.putSerializable("initialCalendar", occurred);
        bundle.putSerializable("journalType", journalType);
        DialogTimePickerJournal dialog = (DialogTimePickerJournal) JFragmentOrganizer.getInstance().showDialog(9, bundle);
        dialog.setResultListener(calendar -> {
            // Copies the chosen time into occurred and redraws the line; the chosen Calendar
            // itself is not kept.
            occurred.setTime(calendar.getTime());
            showOccurred();
        });
    }

    private void confirmSign() {
        ClientEntity client = SharedDataUtil.getClientEntity();
        Bundle bundle = new Bundle();
        // The dialog shows the first name, last name and, after a comma, the personal id. The
        // client must be set.
        bundle.putString("customerInfo", client.getFirstName() + " " + client.getLastName() + ", " + client.getPersonID());
        DialogConfirmSignJournal dialog = (DialogConfirmSignJournal) JFragmentOrganizer.getInstance().showDialog(11, bundle);
        // Confirming signs the note. Cancelling leaves the editor open with nothing changed.
        dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
            @Override
            public void onDismissed(Void result) {
                sign();
            }

            @Override
            public void cancel() {
            }
        });
    }

    private CreateNoteDto buildNote() {
        CreateNoteDto note = new CreateNoteDto();
        // Needs the client, journalType and noteType to be set, and buildNote is only reached once
        // noteType has been found.
        note.setClientId(SharedDataUtil.getClientEntity().getID());
        note.setClientTypeId(journalType.getId());
        note.setGroupId(groupId);
        note.setTemplateId(noteType.getTemplateId());
        note.setOccurred(occurred.getTime());
        // Only a positive parentId is sent, so a note without a parent argument (0) gets none.
        if (parentId > 0)
            note.setParentId(parentId);
        // This screen connects no files, so an empty list is sent.
        note.setConnectedFileIds(new ArrayList<>());
        List<CreateNoteSubjectDto> rows = new ArrayList<>();
        // One row per template subject in template order, unanswered subjects included, each with
        // a copy of its selected ids.
        for (JournalSubject subject : subjects) {
            CreateNoteSubjectDto row = new CreateNoteSubjectDto();
            row.setTemplateSubjectId(subject.getTemplateSubjectId());
            row.setData(subject.getValue());
            row.setSearchWordIds(new ArrayList<>(subject.getSelectedIds()));
            rows.add(row);
        }
        note.setSubjects(rows);
        return note;
    }

    private void save() {
        // Before anything has loaded, the tap is ignored.
        if (noteType == null)
            return;
        ((JournalActivity) getActivity()).showLoading();
        if (editing) {
            // false sends the edit without signing, and the sign listener receives the outcome.
            JWorkRequestUtil.getInstance().updateNote(noteViewDtoId, buildNote(), false, signListener());
            return;
        }
        JFragmentOrganizer.getInstance().getWorkRequests().createNote(buildNote(), new OnCreateJournalNoteListener() {
            @Override
            public void onCreateCompleted(UUID requestUID) {
                done();
            }

            @Override
            public void onCreateDeleteRequested(UUID requestUID) {
                failed();
            }

            // A request queued for a retry also closes the editor.
            @Override
            public void onCreateRetry(UUID requestUID) {
                done();
            }
        });
    }

    private void sign() {
        ((JournalActivity) getActivity()).showLoading();
        // An edited note is updated and signed in one call (true), while a new note is created
        // already signed.
        if (editing)
            JWorkRequestUtil.getInstance().updateNote(noteViewDtoId, buildNote(), true, signListener());
        else
            JFragmentOrganizer.getInstance().getWorkRequests().signNote(buildNote(), signListener());
    }

    private OnSignJournalNoteListener signListener() {
        return new OnSignJournalNoteListener() {
            @Override
            public void onSignCompleted(UUID requestUID) {
                done();
            }

            @Override
            public void onSignDeleteRequested(UUID requestUID) {
                failed();
            }

            @Override
            public void onSignRetry(UUID requestUID) {
                done();
            }
        };
    }

    /**
     * Sent, or kept on the device for a retry: back to the journal, which reads its notes anew.
     */
    private void done() {
        if (getActivity() == null)
            return;
        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Hides the loading and keeps the editor open with its values, so the user can try again.
     */
    private void failed() {
        if (getActivity() == null)
            return;
        ((JournalActivity) getActivity()).hideLoading();
        ToastUtil.showToast(getString(R.string.something_went_wrong_connectivity), getLayoutInflater(), getContext());
    }

    private void cancel() {
        // When nothing is answered, or nothing has loaded yet, the editor closes without asking.
        if (adapter == null || !adapter.hasAnyAnsweredSubject()) {
            getActivity().finish();
            return;
        }
        // Reference 10 is the discard confirmation; confirming closes the editor and the entered
        // values are lost.
        DialogConfirmTossJournal dialog = (DialogConfirmTossJournal) JFragmentOrganizer.getInstance().showDialog(10);
        dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
            @Override
            public void onDismissed(Void result) {
                if (getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    public void onInternetConnected() {
        // These callbacks can arrive before onCreateView has found the warning bar.
        if (warningView != null)
            warningView.setVisibility(View.GONE);
    }

    @Override
    public void onInternetDisconnected() {
        if (warningView == null)
            return;
        warningView.setVisibility(View.VISIBLE);
        // The bar shows the time of disconnection taken from MainApp.
        warningView.setLastUpdatedTime(MainApp.getInstance().getDisconnectTime());
    }
}
