/*
 * Immutable value of a conversation in the data layer: its name, the date of its last message and
 * the count of new messages. MegafonConversationModelMapper copies all four fields into the domain
 * entity.
 */
package se.priratia.clean.data.megafon.entity;

import java.util.Date;
import java.util.UUID;

/**
 * A conversation, keyed by the other user's chat id.
 */
public class MegafonConversationModel {
    private final UUID id;
    private final String name;
    private final Date lastMessageDate;
    /**
     * A primitive, so it is never null; the count is kept exactly as given to the constructor.
     */
    private final int newMessageCount;

    public MegafonConversationModel(UUID id, String name, Date lastMessageDate, int newMessageCount) {
        this.id = id;
        this.name = name;
        this.lastMessageDate = lastMessageDate;
        this.newMessageCount = newMessageCount;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }
}
