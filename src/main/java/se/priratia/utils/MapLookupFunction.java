/*
 * Turns a map into a Function whose apply returns mapping.get(key), so a key with no entry yields
 * whatever the map's get returns for it.
 */
package se.priratia.utils;

import java.util.Map;
import java.util.function.Function;

public final class MapLookupFunction implements Function<Object, Object> {
    public final Map mapping;
    public MapLookupFunction(Map map) {
        this.mapping = map;
    }

    @Override
    public final Object apply(Object key) {
        return this.mapping.get(key);
    }
}
