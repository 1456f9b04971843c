/*
 * Carries one chat message to the screens as an immutable value: the constructor fills five final
 * fields once and the getters only read them, so a changed message needs a new instance.
 */
package se.priratia.clean.domain.megafon.entity;

import java.util.Date;
import java.util.UUID;

/**
 * A chat message as the repository gives it to the screens.
 */
public class MegafonChatEntity {
    private final UUID id;
    private final String text;
    /**
     * getDate hands back this same Date object, so a caller that mutates it changes the entity
     * too.
     */
    private final Date date;
    private final boolean own;
    private final boolean read;

    public MegafonChatEntity(UUID id, String text, Date date, boolean own, boolean read) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.own = own;
        this.read = read;
    }

    public UUID getId() {
        return id;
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
