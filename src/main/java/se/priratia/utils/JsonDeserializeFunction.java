/*
 * Holds one Gson deserialization context and one JSON element, then deserializes that element as
 * whichever class is given to apply, through JsonItemDataFormatHandler.deserializeItem.
 */
package se.priratia.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.util.function.Function;

public final class JsonDeserializeFunction implements Function<Class, Object> {
    public final JsonDeserializationContext context;
    public final JsonElement element;
    public JsonDeserializeFunction(JsonDeserializationContext context, JsonElement element) {
        this.context = context;
        this.element = element;
    }

    @Override
    public final Object apply(Class clazz) {
        // Context and element stay fixed between calls, so the same element can be tried against
        // several candidate classes.
        return JSONUtil.JsonItemDataFormatHandler.deserializeItem(context, element, clazz);
    }
}
