package se.priratia.journal.viewmodel;

import java.io.Serializable;

import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.enums.LawType;
import se.priratia.journal.helpers.LawHelper;

/**
 * A journal the client has: its type under a law, kept by a group.
 */
public class JournalType implements Serializable
{
    private final int id;
    private final String name;
    private final int groupId;
    private final int typeId;
    private final LawType law;

    public JournalType(ClientTypeFlatDto dto) {
        this.id = dto.getID();
        this.name = dto.getTypeName();
        this.groupId = dto.getGroupId();
        this.typeId = dto.getTypeId();
        this.law = LawHelper.getLawType(dto.getLawName());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getTypeId() {
        return typeId;
    }

    public LawType getLaw() {
        return law;
    }
}
