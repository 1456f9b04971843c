/*
 * Form item data for an image: a relative image path plus localized caption text.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;
import se.priratia.requests.RequestUtil;

public class ImageData extends ItemData {
    @SerializedName("ImageUrl")
    private String imageUrl;

    @SerializedName("Text")
    private LanguageResources text;

    public String getImageUrl() {
        // Turns the stored relative path into a full URL. String.replace strips every "/api/" from
        // the base URL, not only a trailing one, and the path is then appended directly with no
        // separator added.
        return RequestUtil.getInstance().getBaseUrl().replace("/api/", "") + imageUrl;
    }

    public LanguageResources getText() {
        return text;
    }
}
