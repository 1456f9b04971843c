/*
 * Room data access for the chat: contacts keep a status used by status queries and bulk updates,
 * conversations carry the new-message counts that are summed, and messages are stored per contact
 * and read in date order. Inserts replace by primary key, so saving a synced batch again
 * overwrites rows instead of failing.
 */
package se.priratia.clean.local.megafon.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.megafon.database.model.LocalMegafonChat;
import se.priratia.clean.local.megafon.database.model.LocalMegafonContact;
import se.priratia.clean.local.megafon.database.model.LocalMegafonConversation;

/**
 * Room data access for the chat's local store. Reads that screens follow are Observables that
 * emit again when their table changes; the rest runs synchronously.
 */
@Dao
public interface MegafonDAO {
    @Query("SELECT * FROM LocalMegafonChat")
    List<LocalMegafonChat> getAll();

    /**
     * Counts messages across all contacts.
     */
    @Query("SELECT COUNT(*) FROM LocalMegafonChat")
    int getCount();

    @Query("SELECT * FROM LocalMegafonContact")
    Observable<List<LocalMegafonContact>> getContacts();

    @Query("SELECT * FROM LocalMegafonContact WHERE id = :contactId")
    Observable<LocalMegafonContact> getContact(UUID contactId);

    /**
     * Synchronous; an unmatched status gives an empty list.
     */
    @Query("SELECT id FROM LocalMegafonContact WHERE status = :status")
    List<UUID> getContactIds(String status);

    /**
     * REPLACE rewrites the whole row, so a contact's name and status come from the passed object,
     * not from the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertContacts(List<LocalMegafonContact> contacts);

    @Query("UPDATE LocalMegafonContact SET name = :name WHERE id = :contactId")
    void setContactName(UUID contactId, String name);

    /**
     * An empty id list matches no rows, so nothing changes.
     */
    @Query("UPDATE LocalMegafonContact SET status = :status WHERE id IN (:contactIds)")
    void setContactsStatus(List<UUID> contactIds, String status);

    @Query("DELETE FROM LocalMegafonContact WHERE id = :contactId")
    void deleteContact(UUID contactId);

    @Query("SELECT * FROM LocalMegafonConversation")
    Observable<List<LocalMegafonConversation>> getConversations();

    /**
     * COALESCE turns the SUM over no rows, which is NULL, into 0; conversations with counts 2 and
     * 3 emit 5.
     */
    @Query("SELECT COALESCE(SUM(newMessageCount), 0) FROM LocalMegafonConversation")
    Observable<Integer> getUnreadCount();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversation(LocalMegafonConversation conversation);

    /**
     * Ascending by date, so the newest message comes last in the list.
     */
    @Query("SELECT * FROM LocalMegafonChat WHERE contactId = :contactId ORDER BY date")
    Observable<List<LocalMegafonChat>> getChats(UUID contactId);

    /**
     * The newest message for the contact, or null when it has none.
     */
    @Query("SELECT * FROM LocalMegafonChat WHERE contactId = :contactId ORDER BY date DESC LIMIT 1")
    LocalMegafonChat findLastChat(UUID contactId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChats(List<LocalMegafonChat> chats);

    /**
     * Removes only that contact's rows; a message stored for several contacts keeps its other
     * copies.
     */
    @Query("DELETE FROM LocalMegafonChat WHERE contactId = :contactId")
    void deleteChats(UUID contactId);
}
