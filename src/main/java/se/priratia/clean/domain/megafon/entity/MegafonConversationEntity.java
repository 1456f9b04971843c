/*
 * Carries one conversation's summary to the screens as an immutable value; the constructor sets
 * every field once and the getters only read them.
 */
package se.priratia.clean.domain.megafon.entity;

import java.util.Date;
import java.util.UUID;

/**
 * A conversation as the repository gives it to the screens.
 */
public class MegafonConversationEntity {
    private final UUID id;
    private final String name;
    private final Date lastMessageDate;
    /**
     * A plain int, so it reads 0 rather than null when there is nothing new.
     */
    private final int newMessageCount;

    public MegafonConversationEntity(UUID id, String name, Date lastMessageDate, int newMessageCount) {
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
