/*
 * Wraps a subject owner and reads its type and fraction parts once, in the constructor. Text is
 * read and written straight through the owner. Numerator and denominator live only in this object
 * after construction, and their setters do not write to the owner's data.
 */
package se.priratia.journal.entities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import se.priratia.journal.viewmodel.JournalSubjectTypeWithDataOwner;

/**
 * A subject whose input follows its search words: "number", "text" or "numberfractional" (the
 * subject's settings, {"Type":"number"}). A fraction's data is {"Numerator":n,"Denominator":m}.
 */
public class JournalSubjectDataDynamicSearchWord {
    private final JournalSubjectTypeWithDataOwner owner;
    private String type;
    private String numerator;
    private String denominator;

    public JournalSubjectDataDynamicSearchWord(JournalSubjectTypeWithDataOwner owner) {
        this.owner = owner;
        // Settings that are not a JSON object are taken as the type itself; plain "number" gives
        // type "number".
        this.type = read(owner.getSubjectData(), "Type");
        if (type == null)
            type = owner.getSubjectData();
        // Plain data such as "12" gives null for both parts, so isFraction is false.
        this.numerator = read(owner.getData(), "Numerator");
        this.denominator = read(owner.getData(), "Denominator");
    }

    private static String read(String json, String key) {
        // Only text starting with '{' after trimming is parsed; null or anything else gives null.
        if (json == null || !json.trim().startsWith("{"))
            return null;
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            JsonElement value = o.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getText() {
        // A fraction has no plain text, so this is null even though the owner still holds the
        // fraction's JSON.
        return isFraction() ? null : owner.getData();
    }

    public void setText(String text) {
        owner.setData(text);
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public boolean isFraction() {
        // True if either part was present, for example {"Numerator":3} alone.
        return numerator != null || denominator != null;
    }

    public boolean isEmpty() {
        return owner.getData() == null || owner.getData().trim().isEmpty();
    }

    public String getValue() {
        return owner.getData();
    }
}
