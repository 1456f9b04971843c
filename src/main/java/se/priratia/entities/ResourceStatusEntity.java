/*
 * Holds a resource's status as delivered in JSON: two name pairs, phone numbers, an address, a
 * person id, a category, and deadline and release times kept as unparsed strings. The id comes
 * from the ResourceID field, so ResourceEntity's converting constructor and getID agree on the
 * same number.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.utils.Utils;

public class ResourceStatusEntity extends BaseEntity<Integer> {
    private static final long serialVersionUID = 1;
    @SerializedName("CellPhone")
    private String cellPhone;
    @SerializedName("CurCellPhone")
    private String curCellPhone;
    @SerializedName("DeadlineTimeString")
    private String deadlineTimeString;
    /**
     * FirstName/LastName and ResourceFirstName/ResourceLastName are separate JSON keys.
     * getInitials uses the first pair, while getResourceInitials and toString use the resource
     * pair.
     */
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("ReleaseTimeString")
    private String releaseTimeString;
    @SerializedName("ResourceFirstName")
    private String resourceFirstName;
    @SerializedName("ResourceID")
    private int resourceID;
    @SerializedName("ResourceLastName")
    private String resourceLastName;

    @SerializedName("Address")
    public String address;
    @SerializedName("PersonID")
    public String personID;
    @SerializedName("Category")
    public String category;

    public String getCellPhone() {
        return this.cellPhone;
    }

    public String getCurCellPhone() {
        return this.curCellPhone;
    }

    public String getDeadlineTimeString() {
        return this.deadlineTimeString;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getInitials() {
        return Utils.initials(this.firstName, this.lastName);
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getReleaseTimeString() {
        return this.releaseTimeString;
    }

    public String getResourceFirstName() {
        return this.resourceFirstName;
    }

    public int getResourceID() {
        return this.resourceID;
    }

    public String getResourceInitials() {
        return Utils.initials(getResourceFirstName(), getResourceLastName());
    }

    public String getResourceLastName() {
        return this.resourceLastName;
    }

    @Override
    public String getUniqueKey() {
        return getUniqueKey(getClass().getSimpleName());
    }

    @Override
    public String toString() {
        return this.resourceFirstName + " " + this.resourceLastName;
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }

    /**
     * Returns ResourceID boxed, so the id follows the JSON value. Without a ResourceID key it is
     * 0, not the default -1.
     */
    @Override
    public Integer getID() {
        return Integer.valueOf(this.resourceID);
    }
}
