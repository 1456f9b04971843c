/*
 * Immutable value of one chat message in the data layer: ids, text, date, and the own and read
 * flags. All are set once in the constructor and only read through getters.
 */
package se.priratia.clean.data.megafon.entity;

import java.util.Date;
import java.util.UUID;

/**
 * One chat message with a contact, as the repository hands it between the sources.
 */
public class MegafonChatModel {
    private final UUID id;
    /**
     * Kept here but not passed on by MegafonChatModelMapper, whose entity is built without a
     * contact id.
     */
    private final UUID contactId;
    private final String text;
    private final Date date;
    private final boolean own;
    private final boolean read;

    public MegafonChatModel(UUID id, UUID contactId, String text, Date date, boolean own, boolean read) {
        this.id = id;
        this.contactId = contactId;
        this.text = text;
        this.date = date;
        this.own = own;
        this.read = read;
    }

    public UUID getId() {
        return id;
    }

    public UUID getContactId() {
        return contactId;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean isOwn() {
        return own;
    }

    public boolean isRead() {
        return read;
    }
}
