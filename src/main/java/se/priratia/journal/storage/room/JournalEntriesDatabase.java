/*
 * Room database holding the one journal_entries table, opened once per process and shared by every
 * caller. It is at version 1 with no exported schema, so a change to JournalEntryRow needs a new
 * version and a migration.
 */
package se.priratia.journal.storage.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The device's store of journal notes that have not reached the server yet.
 */
@Database(entities = {JournalEntryRow.class}, version = 1, exportSchema = false)
public abstract class JournalEntriesDatabase extends RoomDatabase {

    // volatile plus the double-checked lock in getInstance ensures only one instance is built. The
    // application context keeps it from holding an Activity.
    private static volatile JournalEntriesDatabase instance;

    public abstract JournalEntryDao getJournalEntryDao();

    public static JournalEntriesDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (JournalEntriesDatabase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(), JournalEntriesDatabase.class, "journal_entries.db").build();
            }
        }
        return instance;
    }
}
