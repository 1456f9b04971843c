/*
 * Sets the retry flag of one row on a thread of its own and logs any RuntimeException. The thread
 * is separate from storeExecutor, so the change has no set order against sendNote's writes.
 */
package se.priratia.journal.storage.room;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executors;

import se.priratia.logging.Logger;

/**
 * Marks a journal note kept on the device as waiting for the user's retry (true) or as being
 * sent again (false), on a background thread.
 */
public class RoomManageRetrySendEntries {

    private final Context context;
    private final UUID uuid;
    private final boolean retry;

    public RoomManageRetrySendEntries(Context context, UUID uuid, boolean retry) {
        this.context = context.getApplicationContext();
        this.uuid = uuid;
        this.retry = retry;
    }

    public void execute() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // When no row has the uuid, the UPDATE changes nothing.
                JournalEntriesDatabase.getInstance(context).getJournalEntryDao().setRetry(uuid.toString(), retry);
            } catch (RuntimeException e) {
                Logger.logWithReporting("RoomManageRetrySendEntries", e, false, true);
            }
        });
    }
}
