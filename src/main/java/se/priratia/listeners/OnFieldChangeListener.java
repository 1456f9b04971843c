/*
 * Hands the answer over as a Gson JsonObject, so receivers read its fields by name.
 */
package se.priratia.listeners;

import com.google.gson.JsonObject;

import se.priratia.clean.presentation.forms.entity.SectionItem;

/**
 * A form item's answer changed: the item and its new answer JSON.
 */
public interface OnFieldChangeListener {
    void onFieldChange(SectionItem sectionItem, JsonObject answer);
}
