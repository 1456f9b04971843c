/*
 * Holds one delegation decision as parsed by Gson from fields named in SerializedName. It inherits
 * its integer id from BaseEntity and exposes read-only getters.
 */
package se.priratia.delegation.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import se.priratia.entities.BaseEntity;

/**
 * A delegation decision for the user: a task delegated to the user, signed once the user has
 * accepted it.
 */
public class DelegationResolution extends BaseEntity<Integer> {

    /**
     * Gson fills these fields from the capitalised keys, not from the Java field names.
     */
    @SerializedName("Title")
    private String title;

    @SerializedName("Description")
    private String description;

    @SerializedName("Signed")
    private boolean signed;

    @SerializedName("SignedDate")
    private Date signedDate;

    /**
     * The date up to which the delegation holds, parsed from "ValidTo".
     */
    @SerializedName("ValidTo")
    private Date validTo;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSigned() {
        return signed;
    }

    public Date getSignedDate() {
        return signedDate;
    }

    public Date getValidTo() {
        return validTo;
    }

    @Override
    public String getUniqueKey() {
        // The unique key is built by BaseEntity from this class's simple name.
        return super.getUniqueKey(getClass().getSimpleName());
    }
}
