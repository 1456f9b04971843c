/*
 * Form item data carrying one localized title, mapped from the JSON key Title.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class TitleData extends ItemData {
    @SerializedName("Title")
    private LanguageResources title;

    public LanguageResources getTitle() {
        return title;
    }
}
