/*
 * Deletes the row for one UUID on a thread of its own and logs any RuntimeException instead of
 * throwing it.
 */
package se.priratia.journal.storage.room;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executors;

import se.priratia.logging.Logger;

/**
 * Drops one journal note kept on the device, on a background thread.
 */
public class RoomDeleteEntry {

    private final Context context;
    private final UUID uuid;

    public RoomDeleteEntry(Context context, UUID uuid) {
        this.context = context.getApplicationContext();
        this.uuid = uuid;
    }

    public void execute() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // The uuid.toString() form matches the key sendNote stores. A missing row deletes
                // nothing.
                JournalEntriesDatabase.getInstance(context).getJournalEntryDao().delete(uuid.toString());
            } catch (RuntimeException e) {
                Logger.logWithReporting("RoomDeleteEntry", e, false, true);
            }
        });
    }
}
