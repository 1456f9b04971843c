/*
 * Base of the form item data types. The field initialiser records the runtime subclass's simple
 * name, so UnsupportedData carries "UnsupportedData".
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the form item data types. The JSON key "ItemType" holds the simple name of the data
 * class, which picks the class when the item is read.
 */
public abstract class ItemData {
    @SerializedName("ItemType")
    private String itemType = getClass().getSimpleName();

    public String getItemType() {
        return itemType;
    }
}
