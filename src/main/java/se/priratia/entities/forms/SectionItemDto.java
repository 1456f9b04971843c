/*
 * Places an item in a section. It holds the placement's own id, the item's id and definition, the
 * owning section, the required flag and the order. It also holds prerequisites and extra data.
 * Everything is read from JSON, and only the section id can be changed afterwards.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.data.DisplayPrerequisite;

/**
 * An item of a template section as the templates request serves it.
 */
public class SectionItemDto {
    @SerializedName("Id")
    private UUID id;
    /**
     * The id of the item definition, while Id is the id of this placement in the section.
     */
    @SerializedName("ItemId")
    private UUID itemId;
    @SerializedName("SectionId")
    private UUID sectionId;
    @SerializedName("Item")
    private ItemDto item;
    /**
     * Boxed, so a missing key gives null rather than false.
     */
    @SerializedName("Required")
    private Boolean required;
    /**
     * Sort key among the section's items; a missing key gives 0.
     */
    @SerializedName("Order")
    private int order;
    @SerializedName("DisplayPrerequisites")
    private List<DisplayPrerequisite> displayPrerequisites;
    @SerializedName("Data")
    private SectionItemData data;

    public UUID getId() {
        return id;
    }

    public UUID getItemId() {
        return itemId;
    }

    public UUID getSectionId() {
        return sectionId;
    }

    /**
     * The only setter: it lets the owning section be set after reading.
     */
    public void setSectionId(UUID sectionId) {
        this.sectionId = sectionId;
    }

    public ItemDto getItem() {
        return item;
    }

    public Boolean getRequired() {
        return required;
    }

    public int getOrder() {
        return order;
    }

    public List<DisplayPrerequisite> getDisplayPrerequisites() {
        return displayPrerequisites;
    }

    public SectionItemData getData() {
        return data;
    }
}
