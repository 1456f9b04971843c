/*
 * Gson-mapped data for a date form item, holding its localized help text, instructions and label,
 * with a nested Answer for the chosen date.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import se.priratia.entities.forms.ItemData;

public class DateData extends ItemData {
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

    public static class Answer {
        /**
         * The date is a public field with no getter, and it is null when the answer JSON has no
         * Date key.
         */
        @SerializedName("Date")
        public Date date;

    }
}
