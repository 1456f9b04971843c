/*
 * JAsyncRequestUtil calls onFailure when the templates or any subject's search words fail to load.
 */
package se.priratia.journal.listeners;

import java.util.List;

import se.priratia.journal.viewmodel.JournalNoteType;

public interface OnJournalNoteTypesCompleteListener {
    void onFailure();

    void onComplete(List<JournalNoteType> list);
}
