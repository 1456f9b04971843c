/*
 * Holds one health plan as Gson reads it through the SerializedName keys: who created,
 * established, followed up and closed it, with dates, names and professions, plus its group,
 * template, order, life areas and notes. Members are plain fields with a getter and a setter each
 * and no checks or derived values. Primitive fields read as 0 or false when their key is missing,
 * while Date, Integer, String and List fields stay null. getUniqueKey passes the simple class name
 * to the base class overload instead of returning it directly.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class HealthPlanDto extends BaseEntity<Integer>
{
    /**
     * A primitive id, so a missing key gives 0, which cannot be told apart from a real 0.
     */
    @SerializedName("ClientId")
    private int clientId;

    @SerializedName("ClientTypeId")
    private int clientTypeId;

    /**
     * Null whenever the JSON has no value for it, like each Date field here.
     */
    @SerializedName("Closed")
    private Date closed;

    /**
     * An Integer rather than an int, so an absent value stays null; the same holds for the other
     * Integer ids below.
     */
    @SerializedName("ClosedById")
    private Integer closedById;

    @SerializedName("ClosedByName")
    private String closedByName;

    @SerializedName("ClosedByProfession")
    private String closedByProfession;

    @SerializedName("Created")
    private Date created;

    /**
     * Unlike closedById, a primitive, so missing data reads as 0.
     */
    @SerializedName("CreatedById")
    private int createdById;

    @SerializedName("CreatedByName")
    private String createdByName;

    @SerializedName("CreatedByProfession")
    private String createdByProfession;

    @SerializedName("Established")
    private Date established;

    @SerializedName("EstablishedBy")
    private Integer establishedBy;

    @SerializedName("EstablishedName")
    private String establishedName;

    @SerializedName("EstablishedProfession")
    private String establishedProfession;

    /**
     * FollowUp and FollowingUp are separate JSON keys with separate fields, and each maps only to
     * its own key.
     */
    @SerializedName("FollowUp")
    private Date followUp;

    @SerializedName("FollowUpBy")
    private Integer followUpBy;

    @SerializedName("FollowUpByName")
    private String followUpByName;

    @SerializedName("FollowingUp")
    private Date followingUp;

    @SerializedName("FollowingUpName")
    private String followingUpName;

    @SerializedName("FollowingUpProfession")
    private String followingUpProfession;

    @SerializedName("GroupId")
    private int groupId;

    @SerializedName("GroupName")
    private String groupName;

    @SerializedName("LastUpdated")
    private Date lastUpdated;

    /**
     * Gson fills it with LifeAreaDto objects; the getter returns the stored list itself, so
     * changes made by a caller alter this object.
     */
    @SerializedName("LifeAreas")
    private List<LifeAreaDto> lifeAreas;

    @SerializedName("MissingContent")
    private String missingContent;

    @SerializedName("Name")
    private String name;

    /**
     * Nested NoteViewDto objects; null when the key is absent, not an empty list.
     */
    @SerializedName("Notes")
    private List<NoteViewDto> notes;

    @SerializedName("OrderId")
    private Integer orderId;

    @SerializedName("TemplateId")
    private int templateId;

    /**
     * The JSON key "TemplateType" differs from the field name, so renaming the field leaves the
     * JSON unchanged, while changing the annotation does not.
     */
    @SerializedName("TemplateType")
    private String templateTypeName;

    /**
     * A primitive, so a missing key reads as false.
     */
    @SerializedName("UserCanEdit")
    private boolean userCanEdit;

    public int getClientId() {
        return clientId;
    }

    public int getClientTypeId() {
        return clientTypeId;
    }

    public Date getClosed() {
        return closed;
    }

    public Integer getClosedById() {
        return closedById;
    }

    public String getClosedByName() {
        return closedByName;
    }

    public String getClosedByProfession() {
        return closedByProfession;
    }

    public Date getCreated() {
        return created;
    }

    public int getCreatedById() {
        return createdById;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedByProfession() {
        return createdByProfession;
    }

    public Date getEstablished() {
        return established;
    }

    public Integer getEstablishedBy() {
        return establishedBy;
    }

    public String getEstablishedName() {
        return establishedName;
    }

    public String getEstablishedProfession() {
        return establishedProfession;
    }

    public Date getFollowUp() {
        return followUp;
    }

    public Integer getFollowUpBy() {
        return followUpBy;
    }

    public String getFollowUpByName() {
        return followUpByName;
    }

    public Date getFollowingUp() {
        return followingUp;
    }

    public String getFollowingUpName() {
        return followingUpName;
    }

    public String getFollowingUpProfession() {
        return followingUpProfession;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public List<LifeAreaDto> getLifeAreas() {
        return lifeAreas;
    }

    public String getMissingContent() {
        return missingContent;
    }

    public String getName() {
        return name;
    }

    public List<NoteViewDto> getNotes() {
        return notes;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTemplateTypeName() {
        return templateTypeName;
    }

    @Override
    public String getUniqueKey()
    {
        // Unlike the entity classes that return the bare class name, this passes it to the base
        // overload, which decides how the key is formed.
        return super.getUniqueKey(this.getClass().getSimpleName());
    }

    public boolean isUserCanEdit() {
        return userCanEdit;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setClientTypeId(int clientTypeId) {
        this.clientTypeId = clientTypeId;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public void setClosedById(Integer closedById) {
        this.closedById = closedById;
    }

    public void setClosedByName(String closedByName) {
        this.closedByName = closedByName;
    }

    public void setClosedByProfession(String closedByProfession) {
        this.closedByProfession = closedByProfession;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedByProfession(String createdByProfession) {
        this.createdByProfession = createdByProfession;
    }

    public void setEstablished(Date established) {
        this.established = established;
    }

    public void setEstablishedBy(Integer establishedBy) {
        this.establishedBy = establishedBy;
    }

    public void setEstablishedName(String establishedName) {
        this.establishedName = establishedName;
    }

    public void setEstablishedProfession(String establishedProfession) {
        this.establishedProfession = establishedProfession;
    }

    public void setFollowUp(Date followUp) {
        this.followUp = followUp;
    }

    public void setFollowUpBy(Integer followUpBy) {
        this.followUpBy = followUpBy;
    }

    public void setFollowUpByName(String followUpByName) {
        this.followUpByName = followUpByName;
    }

    public void setFollowingUp(Date followingUp) {
        this.followingUp = followingUp;
    }

    public void setFollowingUpName(String followingUpName) {
        this.followingUpName = followingUpName;
    }

    public void setFollowingUpProfession(String followingUpProfession) {
        this.followingUpProfession = followingUpProfession;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Stores the given list reference without copying it, as setNotes does too.
     */
    public void setLifeAreas(List<LifeAreaDto> lifeAreas) {
        this.lifeAreas = lifeAreas;
    }

    public void setMissingContent(String missingContent) {
        this.missingContent = missingContent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(List<NoteViewDto> notes) {
        this.notes = notes;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTemplateTypeName(String templateTypeName) {
        this.templateTypeName = templateTypeName;
    }

    public void setUserCanEdit(boolean userCanEdit) {
        this.userCanEdit = userCanEdit;
    }
}
