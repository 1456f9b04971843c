/*
 * Form item data for a static label, holding a localized label and a localized text mapped from
 * the Label and Text keys.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class LabelData extends ItemData {
    @SerializedName("Label")
    private LanguageResources label;

    @SerializedName("Text")
    private LanguageResources text;

    public LanguageResources getLabel() {
        return label;
    }

    public LanguageResources getText() {
        return text;
    }
}
