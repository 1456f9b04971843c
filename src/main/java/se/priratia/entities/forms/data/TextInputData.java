/*
 * Gson-mapped data for a free-text input item: localized help text, instructions, label and unit,
 * a multiline flag, and a nested Answer holding the entered text.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class TextInputData extends ItemData {
    public class Answer {
        @SerializedName("Text")
        private String answer;

        public String getText() {
            return answer;
        }
    }

    @SerializedName("HelpText")
    private LanguageResources helpText;

    @SerializedName("Instructions")
    private LanguageResources instructions;

    @SerializedName("Label")
    private LanguageResources label;

    /**
     * Boxed Boolean, so it is null when Multiline is absent, and unboxing it directly then throws
     * a NullPointerException.
     */
    @SerializedName("Multiline")
    private Boolean multiline;

    @SerializedName("Unit")
    private LanguageResources unit;

    public LanguageResources getHelpText() {
        return helpText;
    }

    public LanguageResources getInstructions() {
        return instructions;
    }

    public LanguageResources getLabel() {
        return label;
    }

    public Boolean getMultiline() {
        return multiline;
    }

    public LanguageResources getUnit() {
        return unit;
    }
}
