/*
 * Builds a new SectionItem on each call from the row's fields; the item definition, prerequisites
 * and data objects are passed on as they came out of their JSON columns.
 */
package se.priratia.clean.local.forms.mapper;

import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.clean.presentation.forms.entity.SectionItem;

/**
 * Maps a stored section item to the app's section item. Answers are keyed by its id.
 */
public class SectionItemMapper {
    public SectionItem toEntity(LocalSectionItem local) {
        SectionItem item = new SectionItem();
        item.setId(local.getId());
        item.setTemplateId(local.getItemId());
        item.setItem(local.getItem());
        item.setOrder(local.getOrder());
        item.setPrerequisites(local.getDisplayPrerequisites());
        item.setData(local.getData());
        return item;
    }
}
