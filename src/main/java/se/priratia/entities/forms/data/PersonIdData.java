/*
 * Gson-mapped data for a personal identity number item with localized help text, instructions and
 * label, and a nested Answer holding the entered id.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class PersonIdData extends ItemData {
    public class Answer {
        /**
         * Kept as a String, so the id keeps any leading zeros or separators exactly as sent.
         */
        @SerializedName("PersonId")
        private String personId;

        public String getPersonId() {
            return personId;
        }
    }

    @SerializedName("HelpText")
    private LanguageResources helpText;

    @SerializedName("Instructions")
    private LanguageResources instructions;

    @SerializedName("Label")
    private LanguageResources label;

    public LanguageResources getHelpText() {
        return helpText;
    }

    public LanguageResources getInstructions() {
        return instructions;
    }

    public LanguageResources getLabel() {
        return label;
    }
}
