/*
 * An item definition with its UUID and its data. getData() never returns null and keeps the same
 * object across calls.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import se.priratia.entities.forms.data.UnsupportedData;

/**
 * An item definition of a form template: its data, whose "ItemType" picks the data class.
 */
public class ItemDto {
    @SerializedName("Id")
    private UUID id;
    @SerializedName("Data")
    private ItemData data;

    public UUID getId() {
        return id;
    }

    /**
     * Data of an item type the app does not know is read as null; it is shown as unsupported.
     */
    public ItemData getData() {
        // The replacement is stored, so later calls return the same UnsupportedData instance.
        if (data == null)
            data = new UnsupportedData();
        return data;
    }
}
