/*
 * Three actions on one search word, each passing the word itself: select, toggle and show info.
 */
package se.priratia.journal.listeners;

import se.priratia.journal.viewmodel.JournalSearchWord;

public interface OnJournalSearchWordSelectedListener {
    void onSearchWordSelected(JournalSearchWord searchWord);

    void onSearchWordToggled(JournalSearchWord searchWord);

    void onSearchWordInfo(JournalSearchWord searchWord);
}
