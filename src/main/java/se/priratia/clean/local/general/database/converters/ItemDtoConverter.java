/*
 * Turns an item definition into JSON text and back with the shared Gson from JSONUtil, passing
 * null through unchanged; the same Gson setup reads what it wrote.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import se.priratia.entities.forms.ItemDto;
import se.priratia.utils.JSONUtil;

/**
 * Stores item definitions as JSON, written and read with the app's Gson.
 */
public class ItemDtoConverter {
    @TypeConverter
    public String itemToString(ItemDto value) {
        return value == null ? null : JSONUtil.getInstance().getGson().toJson(value);
    }

    @TypeConverter
    public ItemDto stringToItem(String value) {
        return value == null ? null : JSONUtil.getInstance().getGson().fromJson(value, ItemDto.class);
    }
}
