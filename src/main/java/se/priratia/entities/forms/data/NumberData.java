/*
 * Gson-mapped data for a numeric input item: localized label, help text, instructions and unit,
 * numeric bounds, a default value and an optional number of decimal places, with a nested Answer
 * for the entered number.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class NumberData extends ItemData {
    public class Answer {
        @SerializedName("Number")
        private double number;

        public double getNumber() {
            return number;
        }
    }

    /**
     * Boxed, so it is null when DecimalPlaces is absent, and callers must check for null before
     * unboxing.
     */
    @SerializedName("DecimalPlaces")
    private Integer decimalPlaces;

    /**
     * Default, Max and Min are primitive doubles, so each reads as 0.0 when its key is missing.
     */
    @SerializedName("DefaultValue")
    private double defaultValue;

    @SerializedName("HelpText")
    private LanguageResources helpText;

    @SerializedName("Instructions")
    private LanguageResources instructions;

    @SerializedName("Label")
    private LanguageResources label;

    @SerializedName("Max")
    private double max;

    @SerializedName("Min")
    private double min;

    @SerializedName("Unit")
    private LanguageResources unit;

    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public LanguageResources getHelpText() {
        return helpText;
    }

    public LanguageResources getInstructions() {
        return instructions;
    }

    public LanguageResources getLabel() {
        return label;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public LanguageResources getUnit() {
        return unit;
    }
}
