/*
 * The short form of a client's form used in listings: id, template name, and the created and
 * finalized stamps. It has no answers and no template id.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import se.priratia.clean.presentation.forms.entity.FormStamp;

/**
 * A client's form as the forms request lists it (keyed by form id): its template name, and who
 * created and finalized it.
 */
public class ProtocolLiteDto {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Created")
    private FormStamp created;
    @SerializedName("Finalized")
    private FormStamp finalized;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FormStamp getCreated() {
        return created;
    }

    public FormStamp getFinalized() {
        return finalized;
    }
}
