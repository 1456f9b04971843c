/*
 * Plain holder for a questionnaire's id, title, description, notes and its Section list. Notes can
 * be set but not read here.
 */
package se.priratia.clean.presentation.forms.entity;

import java.util.List;
import java.util.UUID;

public class Questionaire {

    private UUID id;
    private String title;
    private String description;
    private String notes;
    private List<Section> sections;

    public Questionaire() {
    }

    public String getTitle() {
        return title;
    }

    public UUID getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the list reference as given; getSections returns null until this is called.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
