/*
 * Gson data holder for one chat user, filled from the capitalized JSON keys in its annotations and
 * read only through getters.
 */
package se.priratia.entities.megafon;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A chat user as the fill-users request answers it: the chat id, the name and today's work time.
 */
public class MegafonUser {
    @SerializedName("Id")
    private UUID id;

    @SerializedName("Name")
    private String name;

    /**
     * WorkTime stays the raw string from the response and is never parsed here.
     */
    @SerializedName("WorkTime")
    private String workTime;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWorkTime() {
        return workTime;
    }
}
