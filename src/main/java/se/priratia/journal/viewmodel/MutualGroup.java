/*
 * Copies a GroupDto's id and name once at construction into an immutable, Serializable value;
 * later changes to the DTO are not seen.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;

import se.priratia.entities.GroupDto;

/**
 * A group that both the user and the client belong to; notes are written in such a group.
 */
public class MutualGroup implements Serializable
{
    private final int id;
    private final String name;

    public MutualGroup(GroupDto dto) {
        this.id = dto.getID();
        this.name = dto.getName();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
