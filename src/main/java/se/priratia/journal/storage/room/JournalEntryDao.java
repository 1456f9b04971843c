/*
 * Room queries over journal_entries. The database builder does not allow main-thread queries, so
 * every call must run on a background thread.
 */
package se.priratia.journal.storage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface JournalEntryDao {

    /**
     * A row with the same uuid is overwritten, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(JournalEntryRow row);

    @Query("SELECT * FROM journal_entries WHERE client_id = :clientId")
    List<JournalEntryRow> getEntries(int clientId);

    /**
     * Exact string match on the stored note JSON; if several rows match, LIMIT 1 returns one of
     * them.
     */
    @Query("SELECT * FROM journal_entries WHERE note = :note LIMIT 1")
    JournalEntryRow findByNote(String note);

    /**
     * When no row has the uuid, nothing changes.
     */
    @Query("UPDATE journal_entries SET retry = :retry WHERE uuid = :uuid")
    void setRetry(String uuid, boolean retry);

    @Query("DELETE FROM journal_entries WHERE uuid = :uuid")
    void delete(String uuid);

    @Query("DELETE FROM journal_entries")
    void deleteAll();
}
