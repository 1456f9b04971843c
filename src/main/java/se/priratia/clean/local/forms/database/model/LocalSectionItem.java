/*
 * Room entity for one item inside a template section: FormsDAO.getSectionItems reads them by
 * sectionId and SectionItemMapper turns each into a SectionItem. The item definition, its
 * prerequisites and its data are objects, so each needs one of the JSON converters to be kept as a
 * text column.
 */
package se.priratia.clean.local.forms.database.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.UUID;

import se.priratia.entities.forms.ItemDto;
import se.priratia.entities.forms.SectionItemData;
import se.priratia.entities.forms.data.DisplayPrerequisite;

/**
 * One item of a template section as stored locally, with its item definition as JSON.
 */
@Entity
public class LocalSectionItem {
    /**
     * The row's own key, distinct from itemId; SectionItemMapper keeps it as the SectionItem id.
     */
    @PrimaryKey
    @NonNull
    private UUID id;
    /**
     * Passed on as the SectionItem template id, separate from the row key above.
     */
    private UUID itemId;
    private UUID sectionId;
    private ItemDto item;
    /**
     * A Boolean object, so unlike order it can be null when no value was stored.
     */
    private Boolean required;
    /**
     * The DAO query for items has no ORDER BY, so sorting by this value is left to the reader.
     */
    private int order;
    private List<DisplayPrerequisite> displayPrerequisites;
    /**
     * Column named Data rather than data; SectionItemDataConverter writes it as JSON.
     */
    @ColumnInfo(name = "Data")
    private SectionItemData data;

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }

    public UUID getItemId() {
        return itemId;
    }

    public void setItemId(UUID itemId) {
        this.itemId = itemId;
    }

    public UUID getSectionId() {
        return sectionId;
    }

    public void setSectionId(UUID sectionId) {
        this.sectionId = sectionId;
    }

    public ItemDto getItem() {
        return item;
    }

    public void setItem(ItemDto item) {
        this.item = item;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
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

    public SectionItemData getData() {
        return data;
    }

    public void setData(SectionItemData data) {
        this.data = data;
    }
}
