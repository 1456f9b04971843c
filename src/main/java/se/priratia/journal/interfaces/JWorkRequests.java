/*
 * The journal's write operations on notes, each answering through a listener. Create and sign take
 * the whole CreateNoteDto and report by the UUID of the queued send, so a caller can match
 * completions, retries and drops to its own entries. Delete, flag and cross-out work on a note id
 * alone.
 */
package se.priratia.journal.interfaces;

import se.priratia.journal.entities.CreateNoteDto;
import se.priratia.journal.listeners.OnCreateJournalNoteListener;
import se.priratia.journal.listeners.OnCrossOutJournalNoteListener;
import se.priratia.journal.listeners.OnDeleteJournalNoteListener;
import se.priratia.journal.listeners.OnNoteFlaggedListener;
import se.priratia.journal.listeners.OnSignJournalNoteListener;

/**
 * The journal's writes.
 */
public interface JWorkRequests {
    void createNote(CreateNoteDto note, OnCreateJournalNoteListener listener);

    void signNote(CreateNoteDto note, OnSignJournalNoteListener listener);

    void deleteNote(int noteId, OnDeleteJournalNoteListener listener);

    void flagNote(int noteId, int groupId, boolean flagged, OnNoteFlaggedListener listener);

    void crossOutNote(int noteId, String reason, OnCrossOutJournalNoteListener listener);
}
