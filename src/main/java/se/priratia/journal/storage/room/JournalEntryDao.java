package se.priratia.journal.storage.room;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface JournalEntryDao {

    @Query("DELETE FROM journal_entries")
    void deleteAll();
}
