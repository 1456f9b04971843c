/*
 * A person record filled from JSON through Gson, with names, contact data, group memberships and
 * client access ids. Some fields are public and assigned directly, while others are private behind
 * accessors. A second constructor builds a partial record from a ResourceStatusEntity, copying
 * only the id, the names and the cell phone.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import se.priratia.utils.Utils;

public class ResourceEntity extends BaseEntity<Integer> {
    private static final long serialVersionUID = 1;
    /**
     * Client ids this resource may access; it stays null unless the JSON carries the key, because
     * neither constructor sets it.
     */
    @SerializedName("ClientIdAccess")
    private List<Integer> clientIdAccess;
    @SerializedName("FirstName")
    private String firstName;
    /**
     * A single group id sits beside the groupIds list; Gson fills each one from its own key, and
     * nothing here keeps the two in step.
     */
    @SerializedName("GroupID")
    private int groupID;
    @SerializedName("GroupIds")
    private List<Integer> groupIds;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("ResourceID")
    private int resourceID;
    @SerializedName("Signature")
    private String signature;
    @SerializedName("Title")
    private String title;
    @SerializedName("Username")
    private String username;

    @SerializedName("Address")
    public String address;
    @SerializedName("CurCellPhone")
    public String curCellPhone;
    /**
     * Unlike the other contact fields, cellPhone is private and has no accessor in this class, so
     * outside code cannot read it here.
     */
    @SerializedName("CellPhone")
    private String cellPhone;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Email")
    public String email;
    @SerializedName("Other")
    public String other;
    @SerializedName("Pnr")
    public String pnr;
    /**
     * absent and syncAltGroup are plain ints, so a missing JSON key leaves them at 0.
     */
    @SerializedName("absent")
    public int absent;
    @SerializedName("syncAltGroup")
    public int syncAltGroup;


    public ResourceEntity() {
    }

    public List<Integer> getClientIdAccess() {
        return this.clientIdAccess;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public int getGroupID() {
        return this.groupID;
    }

    public List<Integer> getGroupIds() {
        return this.groupIds;
    }

    /**
     * Delegates to Utils.initials with the first and last name as they stand, which may be null.
     */
    public String getInitials() {
        return Utils.initials(this.firstName, this.lastName);
    }

    public String getLastName() {
        return this.lastName;
    }

    public int getResourceID() {
        return this.resourceID;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String getUniqueKey() {
        return getUniqueKey(getClass().getSimpleName());
    }

    public String getUsername() {
        return this.username;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Joins first and last name with one space, so a missing name shows as the text "null".
     */
    @Override
    public String toString() {
        return this.firstName + " " + this.lastName;
    }

    /**
     * Only the id, the names and the cell phone come from data, and the id is its ResourceID.
     * Every other field keeps its default: null, 0 or an unset list.
     */
    public ResourceEntity(ResourceStatusEntity data) {
        setID(data.getResourceID());
        this.firstName = data.getResourceFirstName();
        this.lastName = data.getResourceLastName();
        this.cellPhone = data.getCellPhone();
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }
}
