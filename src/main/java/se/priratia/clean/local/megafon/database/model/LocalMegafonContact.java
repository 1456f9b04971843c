/*
 * Room entity for one chat contact; MegafonDAO reads, renames, sets the status of and deletes it
 * by its UUID key.
 */
package se.priratia.clean.local.megafon.database.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * A chat contact as stored locally, with the status the app gave it.
 */
@Entity
public class LocalMegafonContact {
    @PrimaryKey
    @NonNull
    private UUID id;
    private String name;
    private String workTime;
    /**
     * Free text matched exactly by getContactIds and set in bulk by setContactsStatus; a REPLACE
     * insert overwrites it with whatever the new object holds.
     */
    private String status;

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

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
