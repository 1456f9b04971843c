/*
 * Room entity for one message as held for one contact; MegafonDAO reads these per contact in date
 * order and deletes them per contact.
 */
package se.priratia.clean.local.megafon.database.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import java.util.UUID;

/**
 * A chat message as stored locally, by the contact it was exchanged with (a message to several
 * contacts once for each).
 */
@Entity(primaryKeys = {"id", "contactId"})
public class LocalMegafonChat {
    // Part of the composite key with contactId, so the same message id may appear once per contact
    // and a REPLACE insert overwrites only the copy for that contact.
    @NonNull
    private UUID id;
    @NonNull
    private UUID contactId;
    private String text;
    // A plain long, so it needs no type converter and sorts numerically in the date queries.
    private long date;
    private boolean own;
    private boolean read;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    @NonNull
    public UUID getContactId() {
        return contactId;
    }

    public void setContactId(@NonNull UUID contactId) {
        this.contactId = contactId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isOwn() {
        return own;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
