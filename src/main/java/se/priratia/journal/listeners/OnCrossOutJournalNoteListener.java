/*
 * Has a single success callback: the interface defines no failure method.
 */
package se.priratia.journal.listeners;

public interface OnCrossOutJournalNoteListener {
    void onNoteCrossedOut();
}
