/*
 * One entry inside a Section, holding its ids, order, visibility and enabled flags, display
 * prerequisites and two payloads, a SectionItemData and an ItemDto. Visibility has three states
 * and enabled defaults to true.
 */
package se.priratia.clean.presentation.forms.entity;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.ItemDto;
import se.priratia.entities.forms.SectionItemData;
import se.priratia.entities.forms.data.DisplayPrerequisite;

public class SectionItem {
    private UUID id;
    private UUID templateId;
    /**
     * Boxed and write-only here; null means no order was given.
     */
    private Integer order;
    /**
     * Boxed Boolean, so null means not set and differs from false.
     */
    private Boolean visible;
    /**
     * Defaults to true, so an item stays enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;
    private List<DisplayPrerequisite> prerequisites;
    private SectionItemData data;
    private ItemDto item;

    public SectionItem() {
    }

    public SectionItemData getData() {
        return data;
    }

    public List<DisplayPrerequisite> getPrerequisites() {
        return prerequisites;
    }

    public UUID getId() {
        return id;
    }

    public ItemDto getItem() {
        return item;
    }

    public UUID getTemplateId() {
        return templateId;
    }

    /**
     * Returns the boxed value, which is null until set; unboxing it into a boolean would throw
     * NullPointerException.
     */
    public Boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setData(SectionItemData data) {
        this.data = data;
    }

    public void setPrerequisites(List<DisplayPrerequisite> prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setItem(ItemDto item) {
        this.item = item;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setTemplateId(UUID templateId) {
        this.templateId = templateId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
