/*
 * A single no-argument callback that asks the receiver to refresh journal notes.
 */
package se.priratia.journal.listeners;

public interface OnJournalNoteRefreshListener {
    void onRefresh();
}
