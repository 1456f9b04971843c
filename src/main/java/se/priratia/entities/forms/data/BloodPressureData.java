/*
 * Gson-mapped data for a blood pressure form item: localized texts read from the HelpText,
 * Instructions and Label keys, and a nested Answer carrying one systolic and one diastolic
 * reading.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class BloodPressureData extends ItemData {
    @SerializedName("HelpText")
    private LanguageResources helpText;

    @SerializedName("Instructions")
    private LanguageResources instructions;

    @SerializedName("Label")
    private LanguageResources label;

    public LanguageResources getHelpText() {
        return helpText;
    }

    public LanguageResources getLabel() {
        return label;
    }

    /**
     * Both readings are primitive doubles, so an answer whose JSON lacks either key reads that
     * value as 0.0 rather than null.
     */
    public static class Answer {
        @SerializedName("SystolicValue")
        private double systolicValue;

        @SerializedName("DiastolicValue")
        private double diastolicValue;

        public double getDiastolicValue() {
            return diastolicValue;
        }

        public double getSystolicValue() {
            return systolicValue;
        }
    }
}
