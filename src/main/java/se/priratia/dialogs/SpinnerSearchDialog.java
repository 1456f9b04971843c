/*
 * Runs a searchable multi-select list for one of two spinner kinds, note types or search words,
 * and keeps its checked states in the shared search dialog view model. createAdapter reads the
 * kind from the spinner view model. It reuses the stored list when its size still matches its
 * source, or else stores a fresh all-unchecked list, and builds the adapter once. The dismiss
 * listener set in the constructor then writes back: cancelling keeps the stored list only if
 * something is checked, and confirming merges the adapter's checked states into it and raises the
 * matching changed flag. createAdapter must run before either callback, because both switch on the
 * kind it records.
 */
package se.priratia.dialogs;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.SearchDialogAdapter;
import se.priratia.dialogs.base.DialogSearchList;
import se.priratia.components.KeyValuePair;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.utils.Utils;

public class SpinnerSearchDialog extends DialogSearchList {

    private SearchDialogAdapter adapter;
    private SpinnerType spinnerType;

    public enum SpinnerType {
        SEARCH_WORD_SPINNER,
        NOTE_TYPE_SPINNER;
    }

    public SpinnerSearchDialog() {
        this.setOnDialogDismissedListener(new OnDialogDismissedListener() {
            
            @Override
            public void cancel() {
                // Cancelling marks the dialog as not confirmed, and a list with no checked item is
                // cleared to null, so the next createAdapter rebuilds it all unchecked.
                searchDialogViewModel.setConfirmed(false);
                // NOTE_TYPE_SPINNER works on the note-type items and SEARCH_WORD_SPINNER on the
                // search-word items. onDismissed and createAdapter use the same pairing.
                switch (spinnerType) {
                    case NOTE_TYPE_SPINNER:
                        if (hasCheckedItem(searchDialogViewModel.getNoteTypeItems().getValue())) {
                            searchDialogViewModel.setNoteTypeItems(searchDialogViewModel.getNoteTypeItems().getValue());
                        } else {
                            searchDialogViewModel.setNoteTypeItems(null);
                        }
                        break;
                    case SEARCH_WORD_SPINNER:
                        if (hasCheckedItem(searchDialogViewModel.getSearchWordItems().getValue())) {
                            searchDialogViewModel.setSearchWordItems(searchDialogViewModel.getSearchWordItems().getValue());
                        } else {
                            searchDialogViewModel.setSearchWordItems(null);
                        }
                        break;
                }
            }

            @Override
            public void onDismissed(Object object) {
                // Confirming marks the dialog as confirmed and clears the adapter's filter before
                // its items are read, then replaces the stored list with the merged one.
                searchDialogViewModel.setConfirmed(true);
                adapter.clearFilter();
                switch (spinnerType) {
                    case NOTE_TYPE_SPINNER:
                        searchDialogViewModel.setNoteTypeItems(mergeSelections(searchDialogViewModel.getNoteTypeItems().getValue(), getAdapterItems()));
                        searchDialogViewModel.setNoteTypesChanged(true);
                        break;
                    case SEARCH_WORD_SPINNER:
                        searchDialogViewModel.setSearchWordItems(mergeSelections(searchDialogViewModel.getSearchWordItems().getValue(), getAdapterItems()));
                        searchDialogViewModel.setSearchWordsChanged(true);
                        break;
                }
            }
        });
    }

    private List<String> getNoteTypeNames() {
        List<String> noteTypeNames = new ArrayList<>();
        // Null filters are dropped, so this list can be shorter than the entry names list.
        // createAdapter compares sizes against this list.
        for (String searchTerm : journalViewModel.getEntryNames().getValue()) {
            if (searchTerm != null) {
                noteTypeNames.add(searchTerm);
            }
        }
        return  noteTypeNames;
    }

    /**
     * Each entry code becomes one label of its code and title joined by a space, e.g. code "A1"
     * and title "Walk" give "A1 Walk"; the list keeps the entry-code count, which createAdapter
     * compares against.
     */
    private List<String> getSearchWords() {
        List<String> searchWordList = new ArrayList<>();
        for (JournalEntryCode jec : journalViewModel.getEntryCodes().getValue()) {
            searchWordList.add(Utils.concatToString(jec.getCode(), " ", jec.getTitle()));
        }
        return searchWordList;
    }

    private List<KeyValuePair<String, Boolean>> getAdapterItems() {
        return adapter.getItems();
    }

    /**
     * Returns true at the first checked item; an empty list gives false.
     */
    private boolean hasCheckedItem(List<KeyValuePair<String, Boolean>> items) {
        for (KeyValuePair<String, Boolean> item : items) {
            if (item.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are compared with equals, and a checked new item only ever sets true, never clears one.
     * Previous [A:false, B:false, C:true] and new [B:true] give [A:false, B:true, C:true],
     * returned as the same previous pair objects changed in place. When the new list is at least
     * as long, it is returned as it is.
     */
    private List<KeyValuePair<String, Boolean>> mergeSelections(List<KeyValuePair<String, Boolean>> prevItems, List<KeyValuePair<String, Boolean>> newItems) {
        // When the adapter holds fewer items than before, copy its checked states into the previous list by key
        if (prevItems.size() > newItems.size()) {
            for (KeyValuePair<String, Boolean> prevItem : prevItems) {
                for (KeyValuePair<String, Boolean> newItem : newItems) {
                    if (prevItem.getKey().equals(newItem.getKey()) && newItem.getValue()) {
                        prevItem.setValue(true);
                    }
                }
            }
            return prevItems;
        } else {
            return newItems;
        }
    }

    /**
     * Every name becomes a pair with value false, in the same order; duplicate names stay as
     * separate entries.
     */
    private List<KeyValuePair<String, Boolean>> createUncheckedItems(final List<String> names) {
        List<KeyValuePair<String, Boolean>> uncheckedItems = new ArrayList<>();
        for (String text : names) {
            uncheckedItems.add(new KeyValuePair<>(text, false));
        }
        return uncheckedItems;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        spinnerType = spinnerViewModel.getSpinnerType();
        List<KeyValuePair<String, Boolean>> noteTypeItems = searchDialogViewModel.getNoteTypeItems().getValue();
        List<KeyValuePair<String, Boolean>> searchWordItems = searchDialogViewModel.getSearchWordItems().getValue();
        switch (spinnerType) {
            case NOTE_TYPE_SPINNER:
                // The stored list is kept only when it is non-null, non-empty and as long as the
                // current non-null note-type names, e.g. 5 stored items against 5 names. With 4
                // against 5 it is rebuilt all unchecked, and that list is also saved as the
                // initial one.
                if (noteTypeItems != null && (!noteTypeItems.isEmpty()) && (getNoteTypeNames().size() == noteTypeItems.size())) {
                    searchDialogViewModel.setNoteTypeItems(searchDialogViewModel.getNoteTypeItems().getValue());
                } else {
                    List<KeyValuePair<String, Boolean>> uncheckedItems = createUncheckedItems(getNoteTypeNames());
                    searchDialogViewModel.setNoteTypeItems(uncheckedItems);
                    searchDialogViewModel.setInitialNoteTypeItems(uncheckedItems);
                }
                // The adapter is built once per dialog instance, so later calls hand back the same
                // adapter with the list it was first given.
                if (adapter == null) {
                    adapter = new SearchDialogAdapter(searchDialogViewModel.getNoteTypeItems().getValue());
                }
                return adapter;
            case SEARCH_WORD_SPINNER:
                if (searchWordItems != null && (!searchWordItems.isEmpty()) && journalViewModel.getEntryCodes().getValue().size() == searchWordItems.size()) {
                    searchDialogViewModel.setSearchWordItems(searchDialogViewModel.getSearchWordItems().getValue());
                } else {
                    List<KeyValuePair<String, Boolean>> uncheckedItems = createUncheckedItems(getSearchWords());
                    searchDialogViewModel.setSearchWordItems(uncheckedItems);
                    searchDialogViewModel.setInitialSearchWordItems(uncheckedItems);
                }
                if (adapter == null) {
                    adapter = new SearchDialogAdapter(searchDialogViewModel.getSearchWordItems().getValue());
                }
                return adapter;
            default:
                // Any other kind gets a fresh adapter with no list, which is not kept in the
                // field.
                return new SearchDialogAdapter(null);
        }
    }
}
