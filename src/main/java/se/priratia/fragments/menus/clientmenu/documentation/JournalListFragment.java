/*
 * Lists the client's journal entries in a RecyclerView, fed by a JournalViewModel shared across
 * the activity. The view model is fetched in onCreate and the adapter is built in onCreateView.
 * Only then does onViewCreated attach the observers, so every observer can assume the adapter
 * exists. Note types and journal types go straight to the adapter, and entry lists go through
 * showEntries. Reloads flow back to the view model from the adapter's refresh listener and from
 * the sent-notes stream.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.adapters.JournalEntryAdapter;
import se.priratia.journal.requests.JWorkRequestUtil;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.JournalViewModel;

/**
 * The journal page of the documentation tab: the selected client's journal entries, newest
 * first, as the journal view model loads them.
 */
public class JournalListFragment extends BaseFragment {
    /**
     * Taken from the activity's ViewModelProvider, so other fragments of the same activity asking
     * for JournalViewModel get this same instance.
     */
    private JournalViewModel journalViewModel;
    private JournalEntryAdapter adapter;

    private void showEntries(List<JournalEntry> entries) {
        // Copies the list so the adapter never holds the view model's own list object. A null list
        // counts as empty and shows the empty text.
        List<JournalEntry> shown = entries != null ? new ArrayList<>(entries) : new ArrayList<>();
        adapter.updateEntries(shown, true, true);
        rootView.findViewById(R.id.tvJournalEmpty).setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        journalViewModel = new ViewModelProvider(requireActivity()).get(JournalViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_journal_list, container, false);
        // Starts empty; entries arrive only through showEntries once the entries observer fires.
        adapter = new JournalEntryAdapter(requireContext(), new ArrayList<>(), false);
        // A flagged or deleted note reloads the journal; the entry menu's editors go through the
        // documentation tab, whose onActivityResult reloads the journal on 4122.
        adapter.setRefreshListener(() -> journalViewModel.loadEntries(false));
        // Started from the parent fragment rather than this one, so the 4122 result reaches the
        // documentation tab.
        adapter.setIntentListener(intent -> requireParentFragment().startActivityForResult(intent, 4122));
        RecyclerView list = rootView.findViewById(R.id.rvJournalEntries);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so these observers stop when the view is destroyed and are
        // added again for each new view.
        journalViewModel.getNoteTypes().observe(getViewLifecycleOwner(), noteTypes -> adapter.setNoteTypes(noteTypes));
        journalViewModel.getJournalTypes().observe(getViewLifecycleOwner(), journalTypes -> adapter.setJournalTypes(journalTypes));
        journalViewModel.getEntries().observe(getViewLifecycleOwner(), this::showEntries);
        // A note sent from the device no longer waits on it.
        JWorkRequestUtil.getInstance().getSentNotes().observe(getViewLifecycleOwner(), uuid -> journalViewModel.loadEntries(true));
    }
}
