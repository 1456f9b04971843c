/*
 * Gson-mapped data for a multiple-choice question: localized label and instructions, int Min and
 * Max bounds, a display style and the array of options, with a nested Answer listing the selected
 * keys.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class MultiQuestionData extends ItemData {
    /**
     * Gson matches Style by constant name, so the JSON must spell these exactly; an unknown name
     * leaves style null.
     */
    public enum Styles {
        CheckboxVertical,
        CheckboxHorizontal
    }

    public class Answer {
        /**
         * Null when the answer JSON has no Keys entry, and getKeys hands out this array itself
         * rather than a copy.
         */
        @SerializedName("Keys")
        private String[] answers;

        public String[] getKeys() {
            return answers;
        }
    }
    public class Option {
        @SerializedName("Key")
        private String key;

        @SerializedName("Text")
        private LanguageResources text;

        @SerializedName("HelpText")
        private LanguageResources helpText;

        @SerializedName("ImageUrl")
        private String imageUrl;

        /**
         * Primitive, so an option without a Value key reads as 0.0.
         */
        @SerializedName("Value")
        private double value;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getKey() {
            return key;
        }

        public LanguageResources getText() {
            return text;
        }

        public double getValue() {
            return value;
        }
    }

    @SerializedName("Label")
    private LanguageResources label;

    @SerializedName("Instructions")
    private LanguageResources instructions;

    /**
     * Min and Max are primitive ints, so a missing key reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("Min")
    private int min;

    @SerializedName("Max")
    private int max;

    @SerializedName("Style")
    private Styles style;

    @SerializedName("Options")
    private Option[] options;

    public LanguageResources getInstructions() {
        return instructions;
    }

    public LanguageResources getLabel() {
        return label;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public Option[] getOptions() {
        return options;
    }
}
