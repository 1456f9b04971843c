/*
 * Holds one preparation item as read from JSON through the Gson field names: delegation id and
 * name, conflict type and id, a narcotics flag, a unit, a name, a numeric value and a form.
 * SignsetEntity nests one of these. When it is present it wins over a nursing item for the
 * signset's type, name, delegation name and delegation model.
 */
package se.priratia.digitalsignage.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.digitalsignage.enums.SignsetType;
import se.priratia.digitalsignage.interfaces.ISignsetType;
import se.priratia.entities.BaseEntity;

/**
 * All fields are public, so callers can change them directly and bypass the getters. delegationID
 * is a primitive int and can never be null, while conflictType and conflictID are Integer and can
 * be null.
 */
public class PreparationEntity extends BaseEntity<Integer> implements ISignsetType {
    /* ***** Constants ***** */
    private static final long serialVersionUID = 1L;

    /* ***** Instance Variables and State Fields ***** */
    @SerializedName("DelegationID")
    public int delegationID;
    @SerializedName("DelegationName")
    public String delegationName;
    @SerializedName("ConflictType")
    public Integer conflictType;
    @SerializedName("ConflictID")
    public Integer conflictID;
    /**
     * No getter exposes the narcotics flag, so it is read through this public field.
     */
    @SerializedName("Narcotics")
    public boolean isNarcotics;
    @SerializedName("Unit")
    public int unit;
    @SerializedName("Name")
    public String name;
    @SerializedName("Value")
    public double value;
    @SerializedName("Form")
    public String form;

    /* ***** Constructor ***** */
    public PreparationEntity(int delegationID, String delegationName, Integer conflictType, Integer conflictID, boolean isNarcotics, int unit, String name, double value, String form) {
        this.delegationID = delegationID;
        this.delegationName = delegationName;
        this.conflictType = conflictType;
        this.conflictID = conflictID;
        this.isNarcotics = isNarcotics;
        this.unit = unit;
        this.name = name;
        this.value = value;
        this.form = form;
    }

    /* ***** Public Methods ***** */

    public Integer getConflictID() {
        return conflictID;
    }

    public Integer getConflictType() {
        return conflictType;
    }

    public int getDelegationID() {
        return delegationID;
    }

    public String getDelegationName() {
        return delegationName;
    }

    public String getForm() {
        return form;
    }

    public String getName() {
        return name;
    }

    @Override
    public SignsetType getSignsetType() {
        return SignsetType.PREPARATION;
    }

    @Override
    public String getUniqueKey() {
        // Uses SignsetEntity's simple name as the key prefix, as NursingEntity does.
        return getUniqueKey(SignsetEntity.class.getSimpleName());
    }

    public int getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }


    @Override
    public Integer getDefaultID() {
        return -1;
    }
}
