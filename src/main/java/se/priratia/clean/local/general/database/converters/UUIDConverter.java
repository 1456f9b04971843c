/*
 * Turns a UUID into its text form and back, with null passing through.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import java.util.UUID;

/**
 * Stores UUIDs as their text form.
 */
public class UUIDConverter {
    @TypeConverter
    public String uuidToString(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    @TypeConverter
    public UUID stringToUuid(String value) {
        // UUID.fromString throws IllegalArgumentException on text that isn't a UUID.
        return value == null ? null : UUID.fromString(value);
    }
}
