package se.priratia.journal.storage.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A journal note kept on the device until the server has it: the note as JSON, keyed by the
 * UUID its send is tracked by.
 */
@Entity(tableName = "journal_entries")
public class JournalEntryRow {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "uuid")
    public String uuid = "";

    @ColumnInfo(name = "note")
    public String note;
}
