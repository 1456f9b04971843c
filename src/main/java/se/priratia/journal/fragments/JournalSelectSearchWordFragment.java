/*
 * Keeps two flags per search word plus one set of ids. A word's expanded flag marks it as checked,
 * and its id is then in selectedIds. Its selected flag opens its branch, so visibleWords lists its
 * children. setUp must run before onCreateView, because it fills journalType, journalSubject,
 * roots and the initial checks that the header and adapter read. Branch taps rebuild the adapter's
 * list. Check taps and the description dialog go through toggle, which changes the flags and the
 * set together and only redraws.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.priratia.fragments.management.IBaseFragment;
import se.priratia.journal.adapters.JournalSearchWordAdapter;
import se.priratia.journal.components.JournalHeaderView;
import se.priratia.journal.dialogs.DialogSelectSearchWordJournal;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.listeners.OnJournalSearchWordSelectedListener;
import se.priratia.journal.viewmodel.JournalSearchWord;
import se.priratia.journal.viewmodel.JournalSubject;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.mobilomsorg.R;

/**
 * The search-word tree of a subject: a row opens or closes its branch (left), is checked or
 * unchecked (middle), or shows its description (right). Required words stay checked and no more
 * than the subject's maximum can be checked. Done hands the checked ids to the done listener.
 */
public class JournalSelectSearchWordFragment extends Fragment implements IBaseFragment {

    /**
     * Receives a copy of the checked ids, so later changes in this fragment do not reach the
     * receiver.
     */
    public interface OnDoneListener {
        void onDone(Set<Integer> selectedIds);
    }

    private JournalType journalType;
    private JournalSubject journalSubject;
    /**
     * Stays empty until setUp finds the subject's words. addVisible also accepts null child lists.
     */
    private List<JournalSearchWord> roots = new ArrayList<>();
    /**
     * The checked word ids, kept in step with each word's expanded flag by setUp and toggle.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private OnDoneListener doneListener;
    private JournalSearchWordAdapter adapter;

    public void setDoneListener(OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void setUp(Bundle bundle) {
        journalType = (JournalType) bundle.getSerializable("journalType");
        journalSubject = (JournalSubject) bundle.getSerializable("journalSubject");
        // Null when the caller passed no list, in which case no word starts checked.
        List<Integer> initial = bundle.getIntegerArrayList("initialSelection");
        if (initial != null)
            selectedIds.addAll(initial);
        if (journalSubject != null && journalSubject.getSearchWords() != null)
            roots = journalSubject.getSearchWords();
        // Every word that flatten returns gets its checked flag from the initial ids. A word not
        // in the list is therefore unchecked, even if its flag was set before.
        for (JournalSearchWord word : JournalSearchWord.flatten(roots))
            word.setExpanded(selectedIds.contains(word.getWordId()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal_select_search_word, container, false);
        JournalHeaderView headerView = view.findViewById(R.id.jhvHeaderView);
        if (journalType != null)
            headerView.setCurrentType(journalType.getLaw());
        if (journalSubject != null)
            headerView.setHeading(journalSubject.getName2());
        // Cancel goes back without calling the done listener.
        headerView.setOnJournalHeaderCancelListener(() -> JFragmentOrganizer.getInstance().goBack());
        // Done reports before going back, so the listener runs while this screen is still on top.
        view.findViewById(R.id.ivDone).setOnClickListener(v -> {
            if (doneListener != null)
                doneListener.onDone(new HashSet<>(selectedIds));
            JFragmentOrganizer.getInstance().goBack();
        });

        EnumSet<JournalSearchWordAdapter.Options> options = EnumSet.noneOf(JournalSearchWordAdapter.Options.class);
        // A subject that allows one choice switches the adapter to single-select, and toggle
        // applies the same rule to the ids.
        if (journalSubject != null && journalSubject.isSingleSelection())
            options.add(JournalSearchWordAdapter.Options.SINGLE_SELECT);
        // The adapter starts with the roots plus the children of any branch that is already open.
        adapter = new JournalSearchWordAdapter(visibleWords(), options);
        adapter.setOnSearchWordSelectedListener(new OnJournalSearchWordSelectedListener() {
            @Override
            public void onSearchWordSelected(JournalSearchWord searchWord) {
                // A left tap opens or closes the branch. Because the visible list changes, the
                // adapter gets a new list rather than just a redraw.
                searchWord.setSelected(!searchWord.isSelected());
                adapter.setSearchWords(visibleWords(), true);
            }

            @Override
            public void onSearchWordToggled(JournalSearchWord searchWord) {
                toggle(searchWord);
            }

            @Override
            public void onSearchWordInfo(JournalSearchWord searchWord) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("journalSearchWord", searchWord);
                // Reference 6 must give a DialogSelectSearchWordJournal, because the result is
                // cast to that type.
                DialogSelectSearchWordJournal dialog = (DialogSelectSearchWordJournal) JFragmentOrganizer.getInstance().showDialog(6, bundle);
                dialog.setOnDialogDismissedListener(new OnDialogDismissedListener<Void>() {
                    @Override
                    public void onDismissed(Void result) {
                        // Closing the description dialog with its result toggles the word, the
                        // same as a middle tap. Cancelling leaves the word as it was.
                        toggle(searchWord);
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rvSearchWords);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Checks or unchecks the word: a required word stays checked, one choice only replaces the
     * other, and a full maximum takes no more.
     */
    private void toggle(JournalSearchWord word) {
        // A disabled word is never changed.
        if (!word.isEnabled())
            return;
        if (word.isExpanded()) {
            // A checked required word cannot be unchecked.
            if (word.isRequired())
                return;
            word.setExpanded(false);
            selectedIds.remove(word.getWordId());
        } else {
            // journalSubject must be set here. With one choice, every other word is unchecked and
            // the set is emptied first, so the maximum is never checked for such a subject.
            if (journalSubject.isSingleSelection()) {
                for (JournalSearchWord other : JournalSearchWord.flatten(roots))
                    other.setExpanded(false);
                selectedIds.clear();
            } else if (journalSubject.getMaxSearchWords() != null && selectedIds.size() >= journalSubject.getMaxSearchWords()) {
                return;
            }
            word.setExpanded(true);
            selectedIds.add(word.getWordId());
        }
        // Only flags changed and the visible list stays the same, so a full redraw is enough.
        adapter.notifyDataSetChanged();
    }

    /**
     * The roots, and the children of each opened row.
     */
    private List<JournalSearchWord> visibleWords() {
        List<JournalSearchWord> visible = new ArrayList<>();
        addVisible(roots, visible);
        return visible;
    }

    private static void addVisible(List<JournalSearchWord> words, List<JournalSearchWord> visible) {
        // A null list of children counts as no children.
        if (words == null)
            return;
        // Depth-first in list order: roots A (open, with children A1 and A2) and B give A, A1, A2,
        // B. A closed row hides its whole subtree, including open rows below it.
        for (JournalSearchWord word : words) {
            visible.add(word);
            if (word.isSelected())
                addVisible(word.getChildren(), visible);
        }
    }

    @Override
    public void onInternetConnected() {
    }

    @Override
    public void onInternetDisconnected() {
    }
}
