/*
 * Holds one journal entry still awaiting signature together with its client, as an immutable pair.
 * Both references are set once in the constructor and are never checked for null.
 */
package se.priratia.delegation.entities;

import se.priratia.entities.ClientEntity;
import se.priratia.journal.viewmodel.JournalEntry;

/**
 * A journal note of the user that is not signed yet, with the client it belongs to.
 */
public class UnsignedJournalNote {

    private final JournalEntry journalEntry;
    private final ClientEntity client;

    public UnsignedJournalNote(JournalEntry journalEntry, ClientEntity client) {
        this.journalEntry = journalEntry;
        this.client = client;
    }

    public JournalEntry getJournalEntry() {
        return journalEntry;
    }

    public ClientEntity getClient() {
        return client;
    }
}
