/*
 * Turns the answers map into JSON text and back with the shared Gson from JSONUtil, passing null
 * through unchanged.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.UUID;

import se.priratia.utils.JSONUtil;

/**
 * Stores answers keyed by item id as JSON, written and read with the app's Gson.
 */
public class MapConverter {
    @TypeConverter
    public String mapToString(Map<UUID, JsonObject> value) {
        return value == null ? null : JSONUtil.getInstance().getGson().toJson(value);
    }

    @TypeConverter
    public Map<UUID, JsonObject> stringToMap(String value) {
        // The runtime Map type with UUID keys and JsonObject values tells Gson to rebuild UUID
        // keys and JsonObject values, not string keys and generic values.
        return value == null ? null : JSONUtil.getInstance().getGson().fromJson(value, TypeToken.getParameterized(Map.class, UUID.class, JsonObject.class).getType());
    }
}
