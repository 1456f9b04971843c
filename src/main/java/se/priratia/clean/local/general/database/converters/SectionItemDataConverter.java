/*
 * Turns section item data into JSON text and back with the shared Gson from JSONUtil; a null value
 * or column passes through unchanged.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import se.priratia.entities.forms.SectionItemData;
import se.priratia.utils.JSONUtil;

/**
 * Stores section item data as JSON, written and read with the app's Gson.
 */
public class SectionItemDataConverter {
    @TypeConverter
    public String dataToString(SectionItemData value) {
        return value == null ? null : JSONUtil.getInstance().getGson().toJson(value);
    }

    @TypeConverter
    public SectionItemData stringToData(String value) {
        // Reads by the concrete SectionItemData class, so stored JSON must fit that class's shape.
        return value == null ? null : JSONUtil.getInstance().getGson().fromJson(value, SectionItemData.class);
    }
}
