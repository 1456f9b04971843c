/*
 * Request body for creating a note, mapped to JSON keys by the Gson annotations: client, client
 * type, group and template ids, the time it occurred, an optional parent id, linked file ids and
 * one CreateNoteSubjectDto per subject. Setters store what they are given, and nothing is
 * validated here.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class CreateNoteDto extends BaseEntity<Integer> implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("ClientId")
    private int clientId;

    @SerializedName("ClientTypeId")
    private int clientTypeId;

    @SerializedName("ConnectedFileIds")
    private List<Integer> connectedFileIds;

    @SerializedName("GroupId")
    private int groupId;

    @SerializedName("Occurred")
    private Date occurred;

    /**
     * An Integer, so it stays null until setParentId is called; the other ids are primitives that
     * default to 0.
     */
    @SerializedName("ParentId")
    private Integer parentId;

    @SerializedName("Subjects")
    private List<CreateNoteSubjectDto> subjects;

    /**
     * The JSON key comes from the annotation, so the field's capitalised name has no effect on the
     * output.
     */
    @SerializedName("TemplateId")
    private int TemplateId;

    public int getClientId() {
        return clientId;
    }

    public int getClientTypeId() {
        return clientTypeId;
    }

    public List<Integer> getConnectedFileIds() {
        return connectedFileIds;
    }

    public int getGroupId() {
        return groupId;
    }

    public Date getOccurred() {
        return occurred;
    }

    public Integer getParentId() {
        return parentId;
    }

    public List<CreateNoteSubjectDto> getSubjects() {
        return subjects;
    }

    public int getTemplateId() {
        return TemplateId;
    }

    @Override
    public String getUniqueKey() {
        return this.getClass().getSimpleName();
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setClientTypeId(int clientTypeId) {
        this.clientTypeId = clientTypeId;
    }

    public void setConnectedFileIds(List<Integer> connectedFileIds) {
        this.connectedFileIds = connectedFileIds;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOccurred(Date occurred) {
        this.occurred = occurred;
    }

    /**
     * Takes an int, so this setter can store a value but can never clear it back to null.
     */
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSubjects(List<CreateNoteSubjectDto> subjects) {
        this.subjects = subjects;
    }

    public void setTemplateId(int templateId) {
        TemplateId = templateId;
    }
}
