/*
 * The calculation part of a placed item. It holds its variables and an optional fixed value;
 * either is null when its key is missing from the JSON.
 */
package se.priratia.entities.forms;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.data.VariableData;

/**
 * The "Data" of an item placed in a template section: its calculation, the variables whose
 * results fill the item's text or decide its visibility, and a fixed value that replaces its
 * answer in sums.
 */
public class SectionItemData {

    /**
     * The number that replaces the item's answer in sums.
     */
    public static class FixedValue {
        @SerializedName("Value")
        private double value;

        public double getValue() {
            return value;
        }
    }

    @SerializedName("Variables")
    private VariableData[] variables;
    @SerializedName("FixedValue")
    private FixedValue fixedValue;

    public VariableData[] getVariables() {
        return variables;
    }

    public FixedValue getFixedValue() {
        return fixedValue;
    }
}
