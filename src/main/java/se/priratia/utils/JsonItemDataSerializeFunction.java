/*
 * Holds one Gson serialization context and one ItemData, then serializes that item for whichever
 * class is given to apply, through JsonItemDataFormatHandler.serializeItem.
 */
package se.priratia.utils;

import com.google.gson.JsonSerializationContext;

import java.util.function.Function;

import se.priratia.entities.forms.ItemData;

public final class JsonItemDataSerializeFunction implements Function<Class, Object> {
    public final JsonSerializationContext context;
    public final ItemData itemData;
    public JsonItemDataSerializeFunction(JsonSerializationContext context, ItemData itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    @Override
    public final Object apply(Class obj) {
        // The item and context stay fixed, so one instance can be applied to several candidate
        // classes in turn.
        return JSONUtil.JsonItemDataFormatHandler.serializeItem(context, itemData, obj);
    }
}
