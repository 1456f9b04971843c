/*
 * One filled-in form of a client: its numeric id, the template UUID, the client id, and the
 * answers. Also the FormStamp of its creation and of its finalising. Every field is read from JSON
 * and only exposed through getters.
 */
package se.priratia.entities.forms;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.UUID;

import se.priratia.clean.presentation.forms.entity.FormStamp;

/**
 * The answers of one of a client's forms, keyed by item id, with its template and who created
 * and finalized it.
 */
public class ProtocolDataDto {
    @SerializedName("Id")
    private int id;
    @SerializedName("QuestionnaireId")
    private UUID questionnaireId;
    @SerializedName("ClientId")
    private int clientId;
    /**
     * Maps each item's UUID to its answer, left as raw JSON; reading each answer is left to the
     * caller.
     */
    @SerializedName("Data")
    private Map<UUID, JsonObject> data;
    @SerializedName("Created")
    private FormStamp created;
    @SerializedName("Finalized")
    private FormStamp finalized;

    public int getId() {
        return id;
    }

    public UUID getQuestionnaireId() {
        return questionnaireId;
    }

    public int getClientId() {
        return clientId;
    }

    public Map<UUID, JsonObject> getData() {
        return data;
    }

    public FormStamp getCreated() {
        return created;
    }

    public FormStamp getFinalized() {
        return finalized;
    }
}
