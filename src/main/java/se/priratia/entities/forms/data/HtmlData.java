/*
 * Form item data carrying a single localized HTML text, mapped from the JSON key Html.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class HtmlData extends ItemData {
    @SerializedName("Html")
    private LanguageResources html;

    public LanguageResources getHtml() {
        return html;
    }
}
