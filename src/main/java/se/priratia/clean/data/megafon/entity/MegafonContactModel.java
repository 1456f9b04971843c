/*
 * Immutable value of a chat contact in the data layer. MegafonContactModelMapper turns it one to
 * one into a MegafonContactEntity.
 */
package se.priratia.clean.data.megafon.entity;

import java.util.UUID;

/**
 * A chat contact: the chat id, name and today's work time.
 */
public class MegafonContactModel {
    private final UUID id;
    private final String name;
    /**
     * A plain string that the model stores as given, without parsing it.
     */
    private final String workTime;

    public MegafonContactModel(UUID id, String name, String workTime) {
        this.id = id;
        this.name = name;
        this.workTime = workTime;
    }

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
