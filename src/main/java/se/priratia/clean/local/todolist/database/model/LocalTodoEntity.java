package se.priratia.clean.local.todolist.database.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

/**
 * A todo item as stored locally; a done item stays in the log.
 */
@Entity
public class LocalTodoEntity {
    @PrimaryKey
    @NonNull
    private UUID id;
    private String title;
    /**
     * Stored as 0 or 1, the values the DAO's done filters compare against.
     */
    private boolean done;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
