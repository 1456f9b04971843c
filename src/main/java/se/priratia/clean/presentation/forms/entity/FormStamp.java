/*
 * Records who acted on a form and when. Id, names and timestamp map to explicit JSON keys, while
 * note and formId have no explicit key and only setters.
 */
package se.priratia.clean.presentation.forms.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FormStamp {

    @SerializedName("Id") private int id;
    @SerializedName("FirstName") private String firstName;
    @SerializedName("LastName") private String lastName;
    private String note;
    @SerializedName("Timestamp") private Date timestamp;
    /**
     * No getter reads this here; BasicForm fills it from its own form id whenever it builds a
     * stamp.
     */
    private int formId;

    public FormStamp() {
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
