/*
 * Builds a new LocalSectionItem by copying every field of a SectionItemDto one to one, including
 * its section id, its order and its display prerequisites.
 */
package se.priratia.clean.remote.forms;

import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.entities.forms.SectionItemDto;

/**
 * Maps a section item as the server serves it to the local store.
 */
public class SectionItemMapper {
    public LocalSectionItem map(SectionItemDto dto) {
        LocalSectionItem item = new LocalSectionItem();
        item.setId(dto.getId());
        item.setItemId(dto.getItemId());
        item.setSectionId(dto.getSectionId());
        item.setItem(dto.getItem());
        item.setRequired(dto.getRequired());
        // The order value is kept as sent, not renumbered.
        item.setOrder(dto.getOrder());
        item.setDisplayPrerequisites(dto.getDisplayPrerequisites());
        item.setData(dto.getData());
        return item;
    }
}
