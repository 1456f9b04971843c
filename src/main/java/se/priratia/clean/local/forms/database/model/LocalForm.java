/*
 * Room entity for a client's form list entry: one row per form, found by clientId and replaced by
 * id. BasicFormMapper turns it into BasicForm and back, reading finalizedDate to decide whether
 * the finalized fields mean anything.
 */
package se.priratia.clean.local.forms.database.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A client's form as stored locally: who created and who finalized it, and when.
 */
@Entity
public class LocalForm {
    /**
     * The id isn't generated by Room, so the caller must set it; two forms with the same id
     * replace each other on insert, and an id left unset is 0.
     */
    @PrimaryKey
    private int id;
    /**
     * getForms selects rows by this value alone, so a row stored with another client id never
     * shows up for this client.
     */
    private int clientId;
    private String title;
    /**
     * Date fields need a Room type converter, such as DateConverter's millisecond form, to be
     * stored.
     */
    private Date createdDate;
    /**
     * Null means the form isn't finalized; the finalized resource id and names are then ignored
     * when mapped.
     */
    private Date finalizedDate;
    private int createdResourceId;
    private String createdFirstName;
    private String createdLastName;
    /**
     * Neither BasicFormMapper direction reads or writes the sign fields.
     */
    private String createdSign;
    /**
     * Reads 0 when the form isn't finalized, since an int can't be null; finalizedDate, not this
     * id, tells the two cases apart.
     */
    private int finalizedResourceId;
    private String finalizedFirstName;
    private String finalizedLastName;
    private String finalizedSign;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getFinalizedDate() {
        return finalizedDate;
    }

    public void setFinalizedDate(Date finalizedDate) {
        this.finalizedDate = finalizedDate;
    }

    public int getCreatedResourceId() {
        return createdResourceId;
    }

    public void setCreatedResourceId(int createdResourceId) {
        this.createdResourceId = createdResourceId;
    }

    public String getCreatedFirstName() {
        return createdFirstName;
    }

    public void setCreatedFirstName(String createdFirstName) {
        this.createdFirstName = createdFirstName;
    }

    public String getCreatedLastName() {
        return createdLastName;
    }

    public void setCreatedLastName(String createdLastName) {
        this.createdLastName = createdLastName;
    }

    public String getCreatedSign() {
        return createdSign;
    }

    public void setCreatedSign(String createdSign) {
        this.createdSign = createdSign;
    }

    public int getFinalizedResourceId() {
        return finalizedResourceId;
    }

    public void setFinalizedResourceId(int finalizedResourceId) {
        this.finalizedResourceId = finalizedResourceId;
    }

    public String getFinalizedFirstName() {
        return finalizedFirstName;
    }

    public void setFinalizedFirstName(String finalizedFirstName) {
        this.finalizedFirstName = finalizedFirstName;
    }

    public String getFinalizedLastName() {
        return finalizedLastName;
    }

    public void setFinalizedLastName(String finalizedLastName) {
        this.finalizedLastName = finalizedLastName;
    }

    public String getFinalizedSign() {
        return finalizedSign;
    }

    public void setFinalizedSign(String finalizedSign) {
        this.finalizedSign = finalizedSign;
    }
}
