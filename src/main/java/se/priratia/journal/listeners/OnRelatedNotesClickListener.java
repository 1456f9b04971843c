/*
 * Passes the whole JournalEntry whose related notes were tapped.
 */
package se.priratia.journal.listeners;

import se.priratia.journal.viewmodel.JournalEntry;

public interface OnRelatedNotesClickListener {
    void onRelatedNotesClick(JournalEntry entry);
}
