/*
 * Gson exclusion strategy that leaves out every field named "theHows", on any class and at any
 * depth, and never skips a whole class.
 */
package se.priratia.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class TheHowsExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        final String fieldName = f.getName();
        return fieldName.equals("theHows");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
