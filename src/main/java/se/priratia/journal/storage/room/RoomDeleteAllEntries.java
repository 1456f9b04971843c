/*
 * Clears journal_entries on a thread of its own and logs any RuntimeException instead of throwing
 * it.
 */
package se.priratia.journal.storage.room;

import android.content.Context;

import java.util.concurrent.Executors;

import se.priratia.logging.Logger;

/**
 * Deletes every journal note kept on the device, on a background thread.
 */
public class RoomDeleteAllEntries {

    private final Context context;

    public RoomDeleteAllEntries(Context context) {
        this.context = context.getApplicationContext();
    }

    public void execute() {
        // Each call gets its own executor, so this delete has no set order against storeExecutor's
        // writes.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                JournalEntriesDatabase.getInstance(context).getJournalEntryDao().deleteAll();
            } catch (RuntimeException e) {
                Logger.logWithReporting("RoomDeleteAllEntries", e, false, true);
            }
        });
    }
}
