/*
 * Describes one section of a Questionaire: display title and label, the template it comes from,
 * display prerequisites and the SectionItem list. A new section starts out enabled.
 */
package se.priratia.clean.presentation.forms.entity;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.data.DisplayPrerequisite;

public class Section {

    /**
     * getId and setId read and write this field, so the section id and this value are the same
     * thing.
     */
    private UUID prerequisitesId;
    private UUID templateId;
    private String title;
    private String label;
    /**
     * Boxed so that null means no order was given; nothing in this class reads it back.
     */
    private Integer order;
    /**
     * Starts true, so a section built without calling setEnabled counts as enabled.
     */
    private boolean enabled = true;
    private List<DisplayPrerequisite> prerequisites;
    private List<SectionItem> items;

    public Section() {
    }

    public String getTitle() {
        return title;
    }

    public List<DisplayPrerequisite> getPrerequisites() {
        return prerequisites;
    }

    public UUID getId() {
        return prerequisitesId;
    }

    public String getLabel() {
        return label;
    }

    public UUID getTemplateId() {
        return templateId;
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrerequisites(List<DisplayPrerequisite> prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setId(UUID id) {
        this.prerequisitesId = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public void setOrder(Integer order) {
    this.order = order;
}

    public void setTemplateId(UUID templateId) {
        this.templateId = templateId;
    }

    public void setItems(List<SectionItem> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
