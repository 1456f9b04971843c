/*
 * JAsyncRequestUtil hands onComplete a list built fresh for each request, on the main thread.
 */
package se.priratia.journal.listeners;

import java.util.List;

import se.priratia.journal.viewmodel.JournalEntry;

public interface OnJournalEntriesCompleteListener {
    void onFailure();

    void onComplete(List<JournalEntry> list);
}
