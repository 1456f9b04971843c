/*
 * Holds a form summary that Gson reads through the SerializedName keys, with creation and
 * finalization details kept in nested FormStamp objects. The flat getters read through to those
 * stamps, and the two stamp setters build new stamps stamped with the form's current id. The index
 * field carries no explicit JSON key and is set separately.
 */
package se.priratia.clean.presentation.forms.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BasicForm {

    private int index;
    @SerializedName("Id") private int formId;

    @SerializedName("Name") private String name;

    @SerializedName("Created") private FormStamp created;
    @SerializedName("Finalized") private FormStamp finalized;

    public int getIndex() {
        return index;
    }

    public BasicForm() {
    }

    /**
     * The created getters dereference the stamp directly, so they throw NullPointerException when
     * no created stamp was deserialized or set.
     */
    public String getCreatedFirstName() {
        return created.getFirstName();
    }

    public String getCreatedLastName() {
        return created.getLastName();
    }

    public int getCreatedId() {
        return created.getId();
    }

    public Date getCreatedTimestamp() {
        return created.getTimestamp();
    }

    /**
     * The same holds for the finalized getters; a form that is not finalized has a null stamp, so
     * check hasFinalized first.
     */
    public String getFinalizedFirstName() {
        return finalized.getFirstName();
    }

    public String getFinalizedLastName() {
        return finalized.getLastName();
    }

    public int getFinalizedId() {
        return finalized.getId();
    }

    public Date getFinalizedTimestamp() {
        return finalized.getTimestamp();
    }

    public String getName() {
        return name;
    }

    public int getFormId() {
        return formId;
    }

    public boolean hasFinalized() {
        return this.finalized != null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The stamp copies formId at call time, so setFormId must come first; on a new form the stamp
     * would otherwise keep 0.
     */
    public void setCreated(int id, String firstName, String lastName, Date timestamp) {
        this.created = new FormStamp();
        this.created.setId(id);
        this.created.setFirstName(firstName);
        this.created.setLastName(lastName);
        this.created.setTimestamp(timestamp);
        this.created.setFormId(this.formId);
    }

    public void setFinalized(int id, String firstName, String lastName, Date timestamp) {
        this.finalized = new FormStamp();
        this.finalized.setId(id);
        this.finalized.setFirstName(firstName);
        this.finalized.setLastName(lastName);
        this.finalized.setTimestamp(timestamp);
        this.finalized.setFormId(this.formId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }
}
