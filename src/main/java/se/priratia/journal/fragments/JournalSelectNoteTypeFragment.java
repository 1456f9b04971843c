/*
 * Lists the note templates of one journal type and sends the chosen one to the note editor. setUp
 * must run before the view is created, because it supplies the group, the journal type, an
 * optional preselected note type and the flags that decide whether there are unsaved changes.
 * onCreateView binds the views and fills the header. onViewCreated then fetches the note types for
 * the current client, filters them to the journal type and builds the list, and when the user's
 * config enables phrase texts it also fetches those into the activity-scoped JournalViewModel.
 * Taps go through JFragmentOrganizer: a details tap shows a description dialog, and picking a type
 * other than the preselected one asks to discard first.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.adapters.JournalNoteTypeAdapter;
import se.priratia.journal.components.JournalClientInfoView;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.journal.dialogs.DialogConfirmTossJournal;
import se.priratia.journal.dialogs.DialogSelectNoteTypeJournal;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.journal.listeners.OnJournalNoteTypeSelectedListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnPhraseTextsCompleteListener;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.journal.utils.SharedDataUtil;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.PhraseText;
import se.priratia.logging.Analytics;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.viewmodels.JournalViewModel;

public class JournalSelectNoteTypeFragment extends Fragment implements IBaseFragment {

    private int groupId;
    private String groupName;
    /**
     * Name of the preselected note type, or null when none was passed in. Tapped items are matched
     * to it by name, not by identity.
     */
    private String selectedNoteTitle;
    private JournalNoteType selectedNoteType;
    private JournalType journalType;
    private RecyclerView recyclerView;
    private JournalHeaderView headerView;
    private ToolbarWarningView warningView;
    private JournalClientInfoView clientInfoView;
    private JournalViewModel viewModel;
    /**
     * These three flags come from the setUp bundle and are only read together in
     * hasUnsavedChanges.
     */
    private boolean hasData = false;
    private boolean isEdited = false;
    private boolean editing = false;

    private void bindViews(View view) {
        headerView = view.findViewById(R.id.jhvHeaderView);
        recyclerView = view.findViewById(R.id.rvJournalNoteTypeList);
        clientInfoView = view.findViewById(R.id.jcivClientInfo);
        warningView = view.findViewById(R.id.tbWarning);
    }

    /**
     * Hands the group and both ids to the editor fragment through the organizer. journalType must
     * already be set by setUp, and the note type is identified by its template id.
     */
    private void openNoteEditor(JournalNoteType jnt) {
        Bundle bundle = new Bundle();
        bundle.putInt("groupID", groupId);
        bundle.putString("groupName", groupName);
        bundle.putSerializable("journalTypeId", journalType.getId());
        bundle.putSerializable("journalNoteTypeId", jnt.getTemplateId());
        JFragmentOrganizer.getInstance().showFragment(2, bundle, true);
    }

    private void confirmNoteType(JournalNoteType jnt) {
        Bundle bundle = new Bundle();
        bundle.putString("journalNoteTitle", jnt.getName());
        bundle.putString("journalNoteDescription", jnt.getDescription());

        // The dialog only shows the title and description. A dismissal reported through
        // onDismissed opens the editor for that type, while cancel does nothing, so the user stays
        // on the list.
        DialogSelectNoteTypeJournal dialog = (DialogSelectNoteTypeJournal) JFragmentOrganizer.getInstance().showDialog(5, bundle);
        dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
            @Override
            public void onDismissed(Void empty) {
                openNoteEditor(jnt);
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Returns early when the fragment is detached. The header takes its law and sub heading from
     * journalType, so setUp must have run first.
     */
    private void setupHeader() {
        if (getActivity() == null)
            return;

        headerView.setCurrentType(journalType.getLaw());
        headerView.setSubHeading(journalType.getSubHeading());
        headerView.setOnJournalHeaderCancelListener(new OnJournalHeaderCancelListener() {
            @Override
            public void cancel() {
                // The activity is closed only when there is nothing unsaved and no note type was
                // passed in. Unsaved changes without a type ask to discard first. With a passed-in
                // type it goes back to the editor for that type instead of closing.
                if (!hasUnsavedChanges() && selectedNoteType == null)
                    getActivity().finish();
                else if (selectedNoteType == null)
                    confirmToss("header", null);
                else
                    openNoteEditor(selectedNoteType);
            }
        });

        // The client shown here comes from SharedDataUtil, while the note type fetch in
        // onViewCreated reads the client from MainApp's shared data.
        clientInfoView.setClientEntity(SharedDataUtil.getClientEntity());
    }

    private void setupList(List<JournalNoteType> list) {
        if (getActivity() == null)
            return;

        JournalNoteTypeAdapter adapter = new JournalNoteTypeAdapter(list);
        adapter.setSelectionListener(new OnJournalNoteTypeSelectedListener() {
            @Override
            public void onNoteTypeDetails(JournalNoteType item) {
                confirmNoteType(item);
            }

            @Override
            public void onNoteTypeSelected(JournalNoteType jnt) {
                // Example: with "A" preselected, tapping "A" goes back and tapping "B" asks to
                // discard. With nothing preselected, the equals check against null is false and
                // tapping "B" opens the editor directly.
                if(jnt.getName().equals(selectedNoteTitle)){
                    JFragmentOrganizer.getInstance().goBack();
                } else {
                    if(selectedNoteTitle == null){
                        openNoteEditor(jnt);
                    } else {
                        confirmToss("item", jnt);
                    }
                }
            }
        });

        // setupList runs once for each successful note type fetch, so the adapter and divider are
        // set up when the list arrives rather than in onCreateView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_light_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void confirmToss(String action, @Nullable JournalNoteType jnt) {
        // Shared by the header cancel ("header" with null) and a changed list choice ("item" with
        // a type). After a dismissal, "header" finishes the activity and "item" opens the editor
        // for jnt. Any other pairing does nothing, and so does a dismissal after the fragment has
        // detached.
        DialogConfirmTossJournal confirmToss = (DialogConfirmTossJournal) JFragmentOrganizer.getInstance().showDialog(10);
        confirmToss.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
            @Override
            public void onDismissed(Void empty) {
                if(getActivity() != null){
                    if (action.equals("header") && jnt == null) getActivity().finish();
                    else if (action.equals("item")) {
                        if (jnt != null) {
                            openNoteEditor(jnt);
                        }
                    }
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() != null){
            // The view model is scoped to the activity, so phrase texts stored here are later read
            // by JournalSelectPhraseTextFragment.
            viewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);

            ((JournalActivity) getActivity()).showLoading();

            // The loading indicator is shown before the request, and each callback hides it after
            // checking that the fragment is still attached, since the reply can arrive after it
            // has left.
            final ClientEntity ce = MainApp.getInstance().getSharedData().getClient();
            JAsyncRequestUtil.getInstance().fetchJournalNoteTypes(ce, new OnJournalNoteTypesCompleteListener() {
                @Override
                public void onFailure() {
                    if(getActivity() == null)
                        return;

                    ToastUtil.show(getString(R.string.something_went_wrong_connectivity), getLayoutInflater(), getContext());

                    ((JournalActivity) getActivity()).hideLoading();
                }

                @Override
                public void onComplete(List<JournalNoteType> list) {
                    if(getActivity() == null)
                        return;

                    // Keep only note types of the journal type
                    List<JournalNoteType> filteredList = FPUtils.filter(list, new FPUtils.PredicateFunction<JournalNoteType>() {
                        @Override
                        public boolean test(JournalNoteType current) {
                            // Reads journalType, so setUp must have run before this reply
                            // arrives. A template's note type id is the journal type it belongs to.
                            return current.getNoteTypeId() == journalType.getTypeId();
                        }
                    });

                    setupList(filteredList);

                    ((JournalActivity) getActivity()).hideLoading();
                }
            });

            MainApp app = MainApp.getInstance();
            // Phrase texts are fetched only when a user is logged in and their config enables
            // them. The request uses groupId from setUp and shows its own loading indicator.
            if(app.getCurrentUser() != null && app.getCurrentUser().getConfigs().isUsePhraseTexts()){
                ((JournalActivity) getActivity()).showLoading();

                JAsyncRequestUtil.getInstance().fetchPhraseTexts(groupId, new OnPhraseTextsCompleteListener() {
                    @Override
                    public void onError() {
                        if(getActivity() == null)
                            return;

                        ToastUtil.show(getString(R.string.something_went_wrong_connectivity), getLayoutInflater(), getContext());

                        ((JournalActivity) getActivity()).hideLoading();
                    }

                    @Override
                    public void onComplete(List<PhraseText> list) {
                        if(getActivity() == null)
                            return;

                        ((JournalActivity) getActivity()).hideLoading();

                        // This list becomes the source that JournalSelectPhraseTextFragment copies
                        // in its onViewCreated.
                        viewModel.setPhraseTexts(list);
                    }
                });

            }
        }
    }

    /**
     * Examples: hasData true and editing false gives true. hasData true, editing true and isEdited
     * false gives false. hasData false always gives false.
     */
    public boolean hasUnsavedChanges(){
        return hasData && (!editing || isEdited);
    }

    @Override
    public void setUp(Bundle bundle) {
        // Missing booleans read as false and a missing selected type reads as null, which makes
        // the list act as a fresh choice.
        groupId = bundle.getInt("groupID");
        groupName = bundle.getString("groupName");
        selectedNoteType = (JournalNoteType) bundle.getSerializable("selectedJournalNoteType");
        selectedNoteTitle = selectedNoteType == null ? null : selectedNoteType.getName();
        journalType = (JournalType) bundle.getSerializable("journalType");
        hasData = bundle.getBoolean("has_data");
        isEdited = bundle.getBoolean("isEdited");
        editing = bundle.getBoolean("editing");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_select_note_type, container, false);
        bindViews(view);
        // setupHeader reads journalType, so setUp must be called before the view is created.
        setupHeader();

        // Casts the host to JournalActivity. The same cast is used for the loading indicator, so
        // this fragment only works inside that activity.
        if (!((JournalActivity) getActivity()).hasConnection()) {
            onInternetDisconnected();
        }

        return view;
    }

    @Override
    public void onInternetConnected() {
        // warningView is null until onCreateView binds it, so connectivity events that come
        // earlier are ignored. The disconnected state is applied in onCreateView instead.
        if (warningView == null) return;
        warningView.setVisibility(View.GONE);
    }

    @Override
    public void onInternetDisconnected() {
        if (warningView == null) return;
        warningView.setVisibility(View.VISIBLE);
        warningView.setLastUpdatedTime(MainApp.getInstance().getDisconnectTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is passed through a WeakReference, so the analytics singleton does not hold
        // it.
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }
}
