/*
 * Room entity for one section of a form template: FormsDAO.getSections reads all sections sharing
 * a questionnaireId, and each section's id is then the key getSectionItems uses for its items.
 * SectionMapper turns it into the app's Section.
 */
package se.priratia.clean.local.forms.database.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.data.DisplayPrerequisite;

/**
 * A section of a form template as stored locally; its items are stored apart.
 */
@Entity
public class LocalSection {
    /**
     * Room needs a non-null key for a UUID column; items refer to it through
     * LocalSectionItem.sectionId.
     */
    @PrimaryKey
    @NonNull
    private UUID id;
    private UUID questionnaireId;
    private String name;
    private String description;
    /**
     * Stored as given; the DAO queries have no ORDER BY, so whoever shows sections must sort them
     * by this value.
     */
    private int order;
    /**
     * Kept as one JSON text column by a converter such as DisplayPrerequisiteListConverter, and
     * null when absent.
     */
    private List<DisplayPrerequisite> displayPrerequisites;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    public UUID getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(UUID questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<DisplayPrerequisite> getDisplayPrerequisites() {
        return displayPrerequisites;
    }

    public void setDisplayPrerequisites(List<DisplayPrerequisite> displayPrerequisites) {
        this.displayPrerequisites = displayPrerequisites;
    }
}
