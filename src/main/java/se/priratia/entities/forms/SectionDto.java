/*
 * A template section read from JSON: its id, owning template, texts, order, prerequisites and
 * items. The items carry their own order and prerequisites.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.data.DisplayPrerequisite;

/**
 * A section of a form template as the templates request serves it, with its items.
 */
public class SectionDto {
    @SerializedName("Id")
    private UUID id;
    @SerializedName("QuestionnaireId")
    private UUID questionnaireId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    /**
     * Sort key among the template's sections; a missing key gives 0.
     */
    @SerializedName("Order")
    private int order;
    /**
     * Conditions for showing the whole section, apart from the conditions each item has.
     */
    @SerializedName("DisplayPrerequisites")
    private List<DisplayPrerequisite> displayPrerequisites;
    @SerializedName("Items")
    private List<SectionItemDto> items;

    public UUID getId() {
        return id;
    }

    public UUID getQuestionnaireId() {
        return questionnaireId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }

    public List<DisplayPrerequisite> getDisplayPrerequisites() {
        return displayPrerequisites;
    }

    public List<SectionItemDto> getItems() {
        return items;
    }
}
