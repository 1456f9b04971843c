/*
 * Gson data holder for one chat message, read only through getters once Gson has filled it from
 * the JSON keys named in its annotations.
 */
package se.priratia.entities.megafon;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

/**
 * A chat message as the messages request answers it.
 */
public class MessageDto {
    @SerializedName("ID")
    private UUID id;

    @SerializedName("From")
    private UUID from;

    @SerializedName("Text")
    private String text;

    /**
     * Gson parses Sent into a Date, so the JSON date text must match the date format of the Gson
     * instance used.
     */
    @SerializedName("Sent")
    private Date sent;

    /**
     * A missing Read key leaves read false.
     */
    @SerializedName("Read")
    private boolean read;

    public UUID getId() {
        return id;
    }

    public UUID getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public Date getSent() {
        return sent;
    }

    public boolean isRead() {
        return read;
    }
}
