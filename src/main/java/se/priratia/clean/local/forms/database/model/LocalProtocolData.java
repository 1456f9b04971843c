/*
 * Room entity holding one filled-in form: the answers map plus a created stamp and an optional
 * finalized stamp. Rows are found by id and client through FormsDAO.getProtocolData and turned
 * into ProtocolData by ProtocolDataMapper, which passes the map on and builds the stamps from the
 * flat name, signature and timestamp columns.
 */
package se.priratia.clean.local.forms.database.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The saved answers of one of a client's forms, keyed by item id, with who created and finalized
 * it.
 */
@Entity
public class LocalProtocolData {
    /**
     * Not generated by Room; the id the caller sets is also the key getProtocolData looks up and
     * that REPLACE inserts overwrite.
     */
    @PrimaryKey
    private int id;
    /**
     * Links to LocalQuestionaireTemplate.id, the template whose items these answers belong to.
     */
    private UUID questionnaireId;
    private int clientId;
    /**
     * Keyed by section item id and stored as one JSON text column through a converter such as
     * MapConverter, so the whole map is written and read at once and no single answer can be
     * queried in SQL.
     */
    private Map<UUID, JsonObject> data;
    private int createdId;
    private String createdFirstName;
    private String createdLastName;
    /**
     * Becomes the created stamp's note in ProtocolDataMapper, not a field named signature.
     */
    private String createdSignature;
    private Date createdTimestamp;
    /**
     * An int, so it reads 0 when there is no finalized stamp.
     */
    private int finalizedId;
    private String finalizedFirstName;
    private String finalizedLastName;
    private String finalizedSignature;
    /**
     * Null marks data that isn't finalized; ProtocolDataMapper then sets no finalized stamp and
     * skips the other finalized fields.
     */
    private Date finalizedTimestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(UUID questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public Map<UUID, JsonObject> getData() {
        return data;
    }

    public void setData(Map<UUID, JsonObject> data) {
        this.data = data;
    }

    public int getCreatedId() {
        return createdId;
    }

    public void setCreatedId(int createdId) {
        this.createdId = createdId;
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

    public String getCreatedSignature() {
        return createdSignature;
    }

    public void setCreatedSignature(String createdSignature) {
        this.createdSignature = createdSignature;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Date createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public int getFinalizedId() {
        return finalizedId;
    }

    public void setFinalizedId(int finalizedId) {
        this.finalizedId = finalizedId;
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

    public String getFinalizedSignature() {
        return finalizedSignature;
    }

    public void setFinalizedSignature(String finalizedSignature) {
        this.finalizedSignature = finalizedSignature;
    }

    public Date getFinalizedTimestamp() {
        return finalizedTimestamp;
    }

    public void setFinalizedTimestamp(Date finalizedTimestamp) {
        this.finalizedTimestamp = finalizedTimestamp;
    }
}
