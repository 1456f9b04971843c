/*
 * A pair of no-argument callbacks: one for all entries expanded, one for all collapsed.
 */
package se.priratia.journal.listeners;

public interface OnJournalEntriesExpandedListener {
    void onAllExpanded();

    void onAllCollapsed();
}
