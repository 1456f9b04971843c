/*
 * Central Gson setup for the app. The lazy singleton builds one Gson that reads dates in
 * "/Date(ms)/" form or several text patterns and writes them back as "/Date(ms±hhmm)/". It picks
 * the concrete ItemData subclass from its ItemType name in both directions and turns maps keyed by
 * UUID strings into Map<UUID, JsonObject>. getGsonWithExclusions builds a separate Gson with the
 * same adapters plus an exclusion strategy. toJsonObject hands Gson output to org.json.
 */
package se.priratia.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import se.priratia.entities.forms.ItemData;
import se.priratia.entities.forms.data.BloodPressureData;
import se.priratia.entities.forms.data.DateData;
import se.priratia.entities.forms.data.HtmlData;
import se.priratia.entities.forms.data.ImageData;
import se.priratia.entities.forms.data.LabelData;
import se.priratia.entities.forms.data.MultiQuestionData;
import se.priratia.entities.forms.data.NumberData;
import se.priratia.entities.forms.data.PersonIdData;
import se.priratia.entities.forms.data.SingleQuestionData;
import se.priratia.entities.forms.data.TextInputData;
import se.priratia.entities.forms.data.TitleData;
import se.priratia.entities.forms.data.VariableData;
import se.priratia.interfaces.IEntity;
import se.priratia.logging.Logger;

public class JSONUtil {


    private Gson gson;
    private static JSONUtil instance;

    public static JSONUtil getInstance() {
        if(instance == null) {
            instance = new JSONUtil();
        }

        return instance;
    }

    private JSONUtil() {
        // The serializer and deserializer are registered separately for Date. Each handles one
        // direction, and Gson falls through to the other registration for the opposite direction.
        gson = new GsonBuilder()
                // Support default microsoft json date format
                .registerTypeAdapter(Date.class, new JsonDateFormatDeserializer())
                .registerTypeAdapter(Date.class, new JsonDateFormatSerializer())

                .registerTypeAdapter(ItemData.class, new JsonItemDataFormatHandler())

                // Döpta nycklar i Uuid map
                .registerTypeAdapter(com.google.gson.reflect.TypeToken.getParameterized(Map.class, UUID.class, JsonObject.class).getType(), new JsonUUIDMapFormatDeserializer())

                .create();
    }

    /**
     * Uses the shared Gson with all custom adapters, and the caller casts the result.
     */
    public Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * If serialization or the org.json parse fails, the error is logged and null is returned.
     */
    public JSONObject toJsonObject(IEntity entity) {
        JSONObject json = null;

        try {
            String sJson = getGson().toJson(entity);
            json = new JSONObject(sJson);
        }
        catch(Exception ex) {
            Logger.logError(ex.getMessage(), ex, true);
        }

        return json;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * A new Gson is built on every call, so callers should keep the instance. Its adapters match
     * the shared one, so dates and ItemData are encoded the same way.
     */
    public Gson getGsonWithExclusions() {
        // Non-static Gson with exclusions
        Gson gson = new GsonBuilder()
                // Support default microsoft json date format
                .registerTypeAdapter(Date.class, new JsonDateFormatDeserializer())
                .registerTypeAdapter(Date.class, new JsonDateFormatSerializer())
                .registerTypeAdapter(ItemData.class, new JsonItemDataFormatHandler())

                // Döpta nycklar i Uuid map
                .registerTypeAdapter(com.google.gson.reflect.TypeToken.getParameterized(Map.class, UUID.class, JsonObject.class).getType(), new JsonUUIDMapFormatDeserializer())

                .setExclusionStrategies( new TheHowsExclusionStrategy() ) // Inställning för hantering av Java/json loopar i serialisering
                .create();

        return gson;
    }

    // Support microsoft json date format depending on SimpleDateFormat for gson
    public static class JsonDateFormatDeserializer implements JsonDeserializer<Date> {
        /**
         * find() lets the pattern appear anywhere in the text. Group 1 takes the digits, with an
         * optional minus sign, and group 2 an optional ±hhmm offset that is not used.
         * "/Date(1234+0100)/" yields new Date(1234).
         */
        private static final Pattern msDatePattern = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
        /**
         * Tried in order and the first successful parse wins. Because parsing accepts a matching
         * prefix, the millisecond-and-offset pattern must come before "yyyy-MM-dd'T'HH:mm:ss", or
         * that pattern would parse a longer string while dropping the fraction and offset.
         * Patterns without an offset use the default zone.
         */
        private static final List<SimpleDateFormat> formats = Arrays.asList(
                new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.US),
                new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US));

        @Override
        public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            if (element == null || element.isJsonNull()) {
                return null;
            }

            // getAsJsonPrimitive throws for JSON objects or arrays. A "/Date(...)/" whose number
            // overflows long is logged and then falls through to the pattern list.
            String text = element.getAsJsonPrimitive().getAsString().trim();
            Matcher matcher = msDatePattern.matcher(text);
            if (matcher.find()) {
                try {
                    String secondsStr = matcher.group(1);
                    return new Date(Long.parseLong(secondsStr));
                } catch (NumberFormatException e) {
                Logger.logError("JsonDateFormatDeserializer - Invalid timestamp in Microsoft date: " + text, e, true);
                }
            }
            for (SimpleDateFormat format : formats) {
                try {
                    // Each format is cloned before use because SimpleDateFormat keeps parse state
                    // and this static list is shared by every deserializer instance.
                    return ((SimpleDateFormat)format.clone()).parse(text);
                } catch (Exception ignored) { }
            }

            // An unrecognised date becomes null instead of failing the whole document.
            Logger.logMessage("JsonDateFormatDeserializer, unsupported date format: " + text, true, true);
            return null;
        }
    }

    // Inner class
    public class JsonDateFormatSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            if (date == null) {
                return null;
            }

            // "Z" formats the default zone's offset at that instant, such as +0100, giving
            // "/Date(1234+0100)/". The deserializer reads that back while ignoring the offset.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("Z");
            String locale = dateTimeFormat.format(date);

            return new JsonPrimitive("/Date(" + date.getTime() + locale + ")/");
        }
    }

    public static class JsonItemDataFormatHandler implements JsonDeserializer<ItemData>, JsonSerializer<ItemData>  {

        /**
         * ItemType strings are matched against getSimpleName. A subclass missing from this list,
         * or renamed, is no longer matched.
         */
        private static final List<Class<? extends ItemData>> itemClasses =
                Arrays.asList(
                        BloodPressureData.class,
                        DateData.class,
                        HtmlData.class,
                        LabelData.class,
                        MultiQuestionData.class,
                        NumberData.class,
                        PersonIdData.class,
                        SingleQuestionData.class,
                        TextInputData.class,
                        TitleData.class,
                        VariableData.class,
                        ImageData.class
                        // Do not forget to add any new inherited item datas above
                );

        /**
         * The adapter is registered for ItemData.class exactly. Asking the context for the
         * concrete subclass therefore uses Gson's reflective adapter and does not call back into
         * this handler.
         */
        public static ItemData deserializeItem(JsonDeserializationContext context, JsonElement jsonElement, Class itemDataClassType) {
            ItemData item = context.deserialize(jsonElement, itemDataClassType);
            return item;
        }

        public static JsonElement serializeItem(JsonSerializationContext context, ItemData itemData, Class itemDataClassType) {
            JsonElement jsonObj = context.serialize(itemData, itemDataClassType);
            return jsonObj;
        }

        public static boolean matchesItemType(String itemDataType, Class itemDataClassType) {
            return itemDataClassType.getSimpleName().equals(itemDataType);
        }

        public static boolean matchesItemTypeName(String itemIs, Class itemDataClassType) {
            return itemDataClassType.getSimpleName().equals(itemIs);
        }

        @Override
        public ItemData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // A missing ItemType makes get return null and throws NullPointerException. A name
            // matching no listed class yields null.
            String itemDataType = jsonObject.get("ItemType").getAsString();

            return itemClasses.stream()
                    .filter(o -> matchesItemType(itemDataType, o))
                    .findFirst()
                    .map(o -> deserializeItem(context, jsonElement, o))
                    .orElse(null);
        }

        @Override
        public JsonElement serialize(ItemData itemData, Type type, JsonSerializationContext context) {
            // The target class is chosen from the getItemType() value, not from the object's
            // runtime class.
            String itemDataType = itemData.getItemType();
            return itemClasses.stream()
                    .filter(o -> matchesItemTypeName(itemDataType, o))
                    .findFirst()
                    .map(o -> serializeItem(context, itemData, o))
                    .orElse(null);
        }
    }

    public static class JsonUUIDMapFormatDeserializer  implements JsonDeserializer<Map<UUID, JsonObject>> {

        @Override
        public Map<UUID, JsonObject> deserialize(JsonElement obj, Type type, JsonDeserializationContext context) {

            // JSON object keys are strings, so the map is first read with String keys. Each key is
            // then converted with UUID.fromString, which throws IllegalArgumentException for a
            // malformed key.
            Map<String, JsonObject> intermediate = context.deserialize(obj, TypeToken.getParameterized(Map.class, String.class, JsonObject.class).getType());
            Map<UUID, JsonObject> result = new HashMap<UUID, JsonObject>(intermediate.size());

            for(Map.Entry<String, JsonObject> kvp : intermediate.entrySet()) {
                UUID uuidKey = UUID.fromString(kvp.getKey());
                result.put(uuidKey, kvp.getValue());
            }

            return result;
        }
    }
}
