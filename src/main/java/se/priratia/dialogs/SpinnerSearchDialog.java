package se.priratia.dialogs;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.adapters.SearchDialogAdapter;
import se.priratia.dialogs.base.DialogSearchList;
import se.priratia.digitalsignage.custom.KeyValuePair;
import se.priratia.journal.listeners.OnDialogDismissedListener;
import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.utils.Utils;

/**
 * Checklist dialog over one of two lists held in searchDialogViewModel. Which list is used depends
 * on spinnerType, which is set in createAdapter.
 */
public class SpinnerSearchDialog extends DialogSearchList {

    private SearchDialogAdapter adapter;
    private SpinnerType spinnerType;

    public enum SpinnerType {
        SEARCH_WORD_SPINNER,
        NOTE_TYPE_SPINNER;
    }

    /**
     * Cancel and confirm both write a list back to the view model. Only confirm takes the
     * adapter's state and sets a changed flag.
     */
    public SpinnerSearchDialog() {
        this.setOnDialogDismissedListener(new OnDialogDismissedListener() {
            
            @Override
            public void cancel() {
                searchDialogViewModel.setConfirmed(false);
                // NOTE_TYPE_SPINNER works on the search-word items and SEARCH_WORD_SPINNER on the
                // note-type items. onConfirm and createAdapter use the same pairing.
                switch (spinnerType) {
                    case NOTE_TYPE_SPINNER:
                        // A list with at least one checked entry is set again unchanged. A list
                        // with none becomes null, so the next createAdapter builds a fresh
                        // unchecked list.
                        if (hasCheckedItem(searchDialogViewModel.getSearchWordItems().f())) {
                            searchDialogViewModel.setSearchWordItems(searchDialogViewModel.getSearchWordItems().f());
                        } else {
                            searchDialogViewModel.setSearchWordItems(null);
                        }
                        break;
                    case SEARCH_WORD_SPINNER:
                        if (hasCheckedItem(searchDialogViewModel.getNoteTypeItems().f())) {
                            searchDialogViewModel.setNoteTypeItems(searchDialogViewModel.getNoteTypeItems().f());
                        } else {
                            searchDialogViewModel.setNoteTypeItems(null);
                        }
                        break;
                }
            }

            @Override
            public void onConfirm(Object object) {
                searchDialogViewModel.setConfirmed(true);
                adapter.clearFilter();
                switch (spinnerType) {
                    case NOTE_TYPE_SPINNER:
                        searchDialogViewModel.setSearchWordItems(mergeSelections(searchDialogViewModel.getSearchWordItems().f(), getAdapterItems()));
                        searchDialogViewModel.setSearchWordsChanged(true);
                        break;
                    case SEARCH_WORD_SPINNER:
                        searchDialogViewModel.setNoteTypeItems(mergeSelections(searchDialogViewModel.getNoteTypeItems().f(), getAdapterItems()));
                        searchDialogViewModel.setNoteTypesChanged(true);
                        break;
                }
            }
        });
    }

    private List<String> getSearchWords() {
        List<String> searchWordList = new ArrayList<>();
        // Null filters are dropped, so this list can be shorter than the saved filter list that
        // createAdapter compares sizes against.
        for (String searchTerm : journalViewModel.getSearchFilters().f()) {
            if (searchTerm != null) {
                searchWordList.add(searchTerm);
            }
        }
        return  searchWordList;
    }

    private List<String> getNoteTypeNames() {
        List<String> noteTypeNames = new ArrayList<>();
        for (JournalEntryCode jec : journalViewModel.getJournalEntryCodes().f()) {
            // Each label is the code and name joined by one space, e.g. code "A1" and name "Visit"
            // give "A1 Visit".
            noteTypeNames.add(Utils.concat(jec.getCode(), " ", jec.getName()));
        }
        return noteTypeNames;
    }

    private List<KeyValuePair<String, Boolean>> getAdapterItems() {
        return adapter.getItems();
    }

    /**
     * Returns false for an empty list.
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
     * Only turns entries on: a previous entry that is checked stays checked even if it is
     * unchecked in newItems. With equal or more new items, newItems is returned whole. Example: 5
     * previous and 2 new with "B" checked gives the 5-entry list with "B" set true.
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
        // spinnerType is only set here, so the dismiss listener relies on createAdapter having run
        // first.
        spinnerType = spinnerViewModel.getSpinnerType();
        List<KeyValuePair<String, Boolean>> searchWordItems = searchDialogViewModel.getSearchWordItems().f();
        List<KeyValuePair<String, Boolean>> noteTypeItems = searchDialogViewModel.getNoteTypeItems().f();
        List<String> savedSearchFilters = journalViewModel.getSearchFilters().f();
        switch (spinnerType) {
            case NOTE_TYPE_SPINNER:
                // Saved items are reused only when present, non-empty and equal in count to the
                // current filters. Otherwise every entry starts unchecked.
                if (searchWordItems != null && (!searchWordItems.isEmpty()) && (savedSearchFilters.size() == searchWordItems.size())) {
                    searchDialogViewModel.setSearchWordItems(searchDialogViewModel.getSearchWordItems().f());
                } else {
                    List<KeyValuePair<String, Boolean>> uncheckedItems = createUncheckedItems(getSearchWords());
                    searchDialogViewModel.setSearchWordItems(uncheckedItems);
                    // The same unchecked list instance is stored as both the current and the
                    // initial items.
                    searchDialogViewModel.setInitialSearchWordItems(uncheckedItems);
                }
                // The adapter is built once. Later calls return it even if the view model list was
                // replaced above.
                if (adapter == null) {
                    adapter = new SearchDialogAdapter(searchDialogViewModel.getSearchWordItems().f());
                }
                return adapter;
            case SEARCH_WORD_SPINNER:
                if (noteTypeItems != null && (!noteTypeItems.isEmpty()) && journalViewModel.getJournalEntryCodes().f().size() == noteTypeItems.size()) {
                    searchDialogViewModel.setNoteTypeItems(searchDialogViewModel.getNoteTypeItems().f());
                } else {
                    List<KeyValuePair<String, Boolean>> uncheckedItems = createUncheckedItems(getNoteTypeNames());
                    searchDialogViewModel.setNoteTypeItems(uncheckedItems);
                    searchDialogViewModel.setInitialNoteTypeItems(uncheckedItems);
                }
                if (adapter == null) {
                    adapter = new SearchDialogAdapter(searchDialogViewModel.getNoteTypeItems().f());
                }
                return adapter;
            default:
                return new SearchDialogAdapter(null);
        }
    }
}
