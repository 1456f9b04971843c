/*
 * Turns a prerequisite list into JSON text and back with the shared Gson from JSONUtil; null
 * passes through unchanged either way.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import se.priratia.entities.forms.data.DisplayPrerequisite;
import se.priratia.utils.JSONUtil;

/**
 * Stores display prerequisites as JSON, written and read with the app's Gson.
 */
public class DisplayPrerequisiteListConverter {
    @TypeConverter
    public String listToString(List<DisplayPrerequisite> value) {
        return value == null ? null : JSONUtil.getInstance().getGson().toJson(value);
    }

    @TypeConverter
    public List<DisplayPrerequisite> stringToList(String value) {
        // getParameterized builds the full List of DisplayPrerequisite type at runtime, so Gson
        // creates DisplayPrerequisite elements rather than generic maps.
        return value == null ? null : JSONUtil.getInstance().getGson().fromJson(value, TypeToken.getParameterized(List.class, DisplayPrerequisite.class).getType());
    }
}
