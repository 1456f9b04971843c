/*
 * A form template read from JSON: its UUID, category, name, description and sections. The sections
 * arrive in whatever order the JSON gives; each one carries its own order value.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

/**
 * A form template (keyed by its UUID in the templates answer) with its sections.
 */
public class QuestionnaireDto {
    @SerializedName("Id")
    private UUID id;
    @SerializedName("Category")
    private String category;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("Sections")
    private List<SectionDto> sections;

    public UUID getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<SectionDto> getSections() {
        return sections;
    }
}
