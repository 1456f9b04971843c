/*
 * Looks up entities in MainApp's cache for the client returned by SharedDataUtil. The key is a
 * prefix plus the client id, for example "journal_notes_12". A linear search by id finds the
 * entity, which is then wrapped in its view model. The result is null when no client is selected,
 * the key is missing, the cached object is not an EntityCollection, or no id matches.
 */
package se.priratia.journal.utils;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.entities.NoteViewDto;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.storage.cache.CacheableData;

/**
 * The selected client's journal notes, journals and groups as last read (RequestUtil's cache).
 */
public class JournalCacheUtil {

    private JournalCacheUtil() {
    }

    /**
     * The cached note with the id, or null.
     */
    public static JournalEntry getEntry(int noteId) {
        IEntity dto = find("journal_notes_", noteId);
        // The cast assumes the cached collection holds NoteViewDto items.
        return dto == null ? null : new JournalEntry((NoteViewDto) dto);
    }

    /**
     * The cached journal with the id, or null.
     */
    public static JournalType getJournalType(int journalTypeId) {
        IEntity dto = find("journal_types_", journalTypeId);
        return dto == null ? null : new JournalType((ClientTypeFlatDto) dto);
    }

    /**
     * The name of the cached group the user shares with the client, or null.
     */
    public static String getGroupName(int groupId) {
        IEntity dto = find("mutual_groups_", groupId);
        return dto == null ? null : ((GroupDto) dto).getName();
    }

    private static IEntity find(String keyPrefix, int id) {
        ClientEntity client = SharedDataUtil.getClientEntity();
        if (client == null)
            return null;
        CacheableData data = MainApp.getInstance().getCacheData(keyPrefix + client.getID());
        if (data == null || !(data.getObject() instanceof EntityCollection))
            return null;
        for (IEntity dto : (EntityCollection) data.getObject()) {
            // The id is compared through Number.intValue, so entities with any numeric id type
            // match an int.
            if (dto.getID() != null && ((Number) dto.getID()).intValue() == id)
                return dto;
        }
        return null;
    }
}
