/*
 * Turns a Date into its getTime milliseconds and back, passing null through in both directions so
 * an empty column stays empty.
 */
package se.priratia.clean.local.general.database.converters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores dates as milliseconds.
 */
public class DateConverter {
    @TypeConverter
    public Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
