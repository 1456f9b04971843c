/*
 * A Room entity holding one chat conversation row under a UUID primary key; MegafonLocalDataSource
 * builds it from a MegafonConversationModel and turns it back into one.
 */
package se.priratia.clean.local.megafon.database.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * A conversation as stored locally, keyed by the other user's id.
 */
@Entity
public class LocalMegafonConversation {
    @PrimaryKey
    @NonNull
    private UUID id;
    private String name;
    /**
     * Epoch milliseconds of the last message, with 0 meaning none: MegafonLocalDataSource writes 0
     * for a null date and reads 0 back as null.
     */
    private long lastMessageDate;
    private int newMessageCount;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }
}
