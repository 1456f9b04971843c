/*
 * Gson-mapped data for a single-choice question: localized label and instructions, a display style
 * and the options to pick from, with a nested Answer holding one chosen key.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class SingleQuestionData extends ItemData {
    /**
     * Matched by exact constant name when Style is parsed; any other name leaves style null.
     */
    public enum Styles {
        RadioVertical,
        RadioHorizontal,
        Dropdown
    }

    public class Answer {
        @SerializedName("Key")
        private String answer;

        public String getKey() {
            return answer;
        }
    }
    public class Option {

        @SerializedName("Key")
        private String key;

        @SerializedName("Text")
        private LanguageResources text;

        @SerializedName("ImageUrl")
        private String imageUrl;

        @SerializedName("HelpText")
        private LanguageResources helpText;

        /**
         * Primitive double, so a missing Value reads as 0.0.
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

    public Option[] getOptions() {
        // Returns the parsed array itself, so changes to it alter this item.
        return options;
    }
}
