/*
 * Carries one chat contact to the screens as an immutable value of id, name and work time, all set
 * once in the constructor and only read by the getters.
 */
package se.priratia.clean.domain.megafon.entity;

import java.util.UUID;

/**
 * A chat contact as the repository gives it to the screens.
 */
public class MegafonContactEntity {
    private final UUID id;
    private final String name;
    private final String workTime;

    public MegafonContactEntity(UUID id, String name, String workTime) {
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
