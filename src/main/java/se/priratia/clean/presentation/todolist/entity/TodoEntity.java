package se.priratia.clean.presentation.todolist.entity;

import java.util.UUID;

/**
 * A todo item as the app shows it.
 */
public class TodoEntity {
    private UUID id;
    private String title;
    /**
     * This is false until setDone is called.
     */
    private boolean done;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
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

    /**
     * Returns the title alone, so an item with a null title gives null rather than a string.
     */
    @Override
    public String toString() {
        return title;
    }
}
