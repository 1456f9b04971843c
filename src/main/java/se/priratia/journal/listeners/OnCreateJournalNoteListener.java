/*
 * All three callbacks carry only the request UUID. The receiver must keep its own link from that
 * UUID to the note it queued in order to act on the outcome.
 */
package se.priratia.journal.listeners;

import java.util.UUID;

/**
 * The fate of a queued note, by the id of its send: sent, dropped by the user, or waiting for a
 * retry (no connection).
 */
public interface OnCreateJournalNoteListener {
    void onCreateCompleted(UUID requestUID);

    void onCreateDeleteRequested(UUID requestUID);

    void onCreateRetry(UUID requestUID);
}
