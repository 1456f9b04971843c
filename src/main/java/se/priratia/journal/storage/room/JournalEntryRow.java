/*
 * Room entity with one row per note not yet on the server; the uuid string is the primary key.
 */
package se.priratia.journal.storage.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A journal note kept on the device until the server has it, keyed by the UUID its send is
 * tracked by: the note as sent (CreateNoteDto JSON), the note as shown (NoteViewDto JSON), whether
 * it is to be signed, and whether it waits for the user to retry.
 */
@Entity(tableName = "journal_entries")
public class JournalEntryRow {

    /**
     * Must be set before insert; sendNote sets it to the send's UUID string, which the delete and
     * setRetry calls match.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid = "";

    /**
     * The note column is also the key findByNote searches by.
     */
    @ColumnInfo(name = "note")
    public String note;

    @ColumnInfo(name = "view")
    public String view;

    @ColumnInfo(name = "client_id")
    public int clientId;

    @ColumnInfo(name = "signed")
    public boolean signed;

    @ColumnInfo(name = "retry")
    public boolean retry;
}
