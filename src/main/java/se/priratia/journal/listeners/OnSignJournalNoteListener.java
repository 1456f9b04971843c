/*
 * Mirrors OnCreateJournalNoteListener for signing. The receiver matches each callback to its
 * queued signing by UUID.
 */
package se.priratia.journal.listeners;

import java.util.UUID;

/**
 * The fate of a queued signing, by the id of its send: sent, dropped by the user, or waiting for
 * a retry (no connection).
 */
public interface OnSignJournalNoteListener {
    void onSignCompleted(UUID requestUID);

    void onSignDeleteRequested(UUID requestUID);

    void onSignRetry(UUID requestUID);
}
