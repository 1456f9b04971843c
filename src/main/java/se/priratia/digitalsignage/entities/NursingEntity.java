/*
 * Holds one nursing item as read from JSON through the Gson field names: its delegation id and
 * name, conflict type and id, and display name. The class adds no setters, so the values are fixed
 * once constructed. SignsetEntity nests one of these and, when no preparation is present, takes
 * its type, name, delegation name and delegation model from it. getSignsetType always answers
 * NURSING.
 */
package se.priratia.digitalsignage.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.digitalsignage.enums.SignsetType;
import se.priratia.digitalsignage.interfaces.ISignsetType;
import se.priratia.entities.BaseEntity;

public class NursingEntity extends BaseEntity<Integer> implements ISignsetType {
    /* ***** Constants ***** */
    private static final long serialVersionUID = 1L;

    /* ***** Private Instance Variables ***** */
    @SerializedName("DelegationID")
    private Integer delegationID;
    @SerializedName("DelegationName")
    private String delegationName;
    @SerializedName("ConflictType")
    private Integer conflictType;
    @SerializedName("ConflictID")
    private Integer conflictID;
    @SerializedName("Name")
    private String name;

    /* ***** Constructor ***** */
    public NursingEntity(Integer delegationID, String delegationName, Integer conflictType, Integer conflictID, String name) {
        this.delegationID = delegationID;
        this.delegationName = delegationName;
        this.conflictType = conflictType;
        this.conflictID = conflictID;
        this.name = name;
    }
    /* ***** Access Methods ***** */
    public Integer getConflictID() {
        return conflictID;
    }

    public Integer getConflictType() {
        return conflictType;
    }

    public Integer getDelegationID() {
        return delegationID;
    }

    public String getDelegationName() {
        return delegationName;
    }

    public String getName() {
        return name;
    }

    @Override
    public SignsetType getSignsetType() {
        return SignsetType.NURSING;
    }

    @Override
    public String getUniqueKey() {
        // Passes SignsetEntity's simple name, not this class's, to the inherited
        // getUniqueKey(String).
        return getUniqueKey(SignsetEntity.class.getSimpleName());
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }
}
