/*
 * Shows the phrase texts for one journal type and subject and forwards taps to a listener supplied
 * by the caller. setUp must provide the type and subject, and setListener must be called before
 * onCreateView, because the listener is read only when the adapter is built there. onCreateView
 * binds the views, sets up the header and creates the adapter over phraseTexts. onViewCreated then
 * copies the phrase texts held by the activity-scoped JournalViewModel and gives the adapter the
 * list built by PhraseTextUtil for this subject and type.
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
import java.util.ArrayList;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.components.toolbars.toptoolbar.ToolbarWarningView;
import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.JournalActivity;
import se.priratia.journal.adapters.JournalPhraseTextAdapter;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.journal.listeners.OnJournalHeaderCancelListener;
import se.priratia.journal.listeners.OnJournalPhraseTextSelectedListener;
import se.priratia.journal.utils.PhraseTextUtil;
import se.priratia.journal.viewmodel.JournalSubject;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.PhraseText;
import se.priratia.logging.Analytics;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.JournalViewModel;

public class JournalSelectPhraseTextFragment extends Fragment implements IBaseFragment {

    private JournalType journalType;
    private JournalSubject journalSubject;
    JournalViewModel viewModel;
    private JournalHeaderView headerView;
    private RecyclerView recyclerView;
    private JournalPhraseTextAdapter adapter;
    /**
     * Raw list that the adapter is created with. It is cleared and refilled from the view model in
     * onViewCreated, and the adapter is then given the built list.
     */
    List<PhraseText> phraseTexts = new ArrayList<>();
    private OnJournalPhraseTextSelectedListener selectedListener;
    private ToolbarWarningView warningView;

    private void bindViews(View view) {
        warningView = view.findViewById(R.id.tbWarning);
        headerView = view.findViewById(R.id.jhvHeaderView);
        recyclerView = view.findViewById(R.id.rvPhraseTexts);
    }

    private void setupHeader() {
        headerView.setCurrentType(journalType.getLaw());
        headerView.setOnJournalHeaderCancelListener(new OnJournalHeaderCancelListener() {
            @Override
            public void cancel() {
                JFragmentOrganizer.getInstance().goBack(); // back to previous fragment
            }
        });
    }

    /**
     * When the fragment is detached, no adapter is created and adapter stays null, so
     * onViewCreated skips updating the list.
     */
    private void setupList() {
        if(getActivity() == null) return;

        adapter = new JournalPhraseTextAdapter(phraseTexts);
        // selectedListener is read only here, so a listener set after onCreateView never reaches
        // the adapter.
        adapter.setOnPhraseTextSelectedListener(selectedListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_light_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() == null) return;

        viewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);

        // Clearing first keeps the list from doubling when the view is created again for the same
        // fragment instance.
        phraseTexts.clear();
        // The values come from JournalSelectNoteTypeFragment, which stores them only when phrase
        // texts are enabled for the current user.
        phraseTexts.addAll(viewModel.getPhraseTexts().getValue());

        if(adapter != null){
            // The adapter is switched from the raw list to the list built for the current journal
            // subject and type.
            adapter.setPhraseTexts(PhraseTextUtil.buildPhraseTexts(phraseTexts, journalSubject, journalType));
            adapter.notifyDataSetChanged();
        }

    }

    public void setListener(OnJournalPhraseTextSelectedListener listener){
        this.selectedListener = listener;
    }

    @Override
    public void setUp(Bundle bundle) {
        journalType = (JournalType) bundle.getSerializable("journalType");
        journalSubject = (JournalSubject) bundle.getSerializable("journalSubject");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_select_phrase_text, container, false);
        bindViews(view);
        setupHeader();
        // setupList runs before onViewCreated, which relies on the adapter already existing to
        // push the built phrase texts into it.
        setupList();

        if (!((JournalActivity) getActivity()).hasConnection()) {
            onInternetDisconnected();
        }

        return view;
    }

    @Override
    public void onInternetConnected() {
        // Connectivity events before onCreateView are ignored, because warningView is still null
        // then.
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
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
    }

}
