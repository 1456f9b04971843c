/*
 * A single no-argument callback for cancelling from a journal header.
 */
package se.priratia.journal.listeners;

public interface OnJournalHeaderCancelListener {
    void cancel();
}
