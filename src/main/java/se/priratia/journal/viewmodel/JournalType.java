/*
 * Turns a ClientTypeFlatDto into an immutable view of one journal. The constructor works out
 * everything up front: the law, whether the journal takes entries, the order files and the time of
 * its last change. Nothing is read from the DTO after that.
 */
package se.priratia.journal.viewmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.entities.OrderFileDto;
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
    private final boolean hidden;
    private final List<OrderFileDto> orderFiles;
    private final Date updated;
    private final boolean readOnly;

    public JournalType(ClientTypeFlatDto dto) {
        this.id = dto.getID();
        this.name = dto.getTypeName();
        this.groupId = dto.getGroupId();
        this.typeId = dto.getTypeId();
        // The law name is mapped to a LawType once here, and getSubHeading maps it back to a name
        // for display.
        this.law = LawHelper.getLawType(dto.getLawName());
        // A closed or read-only journal takes no new entries.
        this.hidden = dto.getClosed() != null || dto.isReadOnly();
        // A missing order list becomes an empty list, so callers can iterate without a null check.
        this.orderFiles = dto.getOrderList() != null ? dto.getOrderList() : new ArrayList<>();
        // The journal's own latest change is its opening (or closing) time.
        this.updated = dto.getClosed() != null ? dto.getClosed() : dto.getOpened() != null ? dto.getOpened() : new Date(0);
        this.readOnly = dto.isReadOnly();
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

    /**
     * The law's name, shown under the journal's name.
     */
    public String getSubHeading() {
        return LawHelper.getLawName(law);
    }

    /**
     * A read-only journal: its notes are marked and can't be edited.
     */
    public boolean isHighlighted() {
        return readOnly;
    }

    public List<OrderFileDto> getOrderFiles() {
        return orderFiles;
    }

    public Date getUpdated() {
        return updated;
    }

    public boolean isHidden() {
        return hidden;
    }
}
