/*
 * The callback takes no argument, so telling chips apart needs a separate listener per chip.
 */
package se.priratia.journal.listeners;

public interface OnJournalSearchWordChipCloseListener {
    void close();
}
