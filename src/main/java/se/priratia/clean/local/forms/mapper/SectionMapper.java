/*
 * Builds a new Section on each call from one stored section row; the template id comes from
 * questionnaireId, which ties the section to its template.
 */
package se.priratia.clean.local.forms.mapper;

import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.presentation.forms.entity.Section;

/**
 * Maps a stored template section to the app's section; its name is the title and its description
 * the label. The items are added apart.
 */
public class SectionMapper {
    public Section toEntity(LocalSection local) {
        Section section = new Section();
        section.setId(local.getId());
        section.setTemplateId(local.getQuestionnaireId());
        section.setTitle(local.getName());
        section.setLabel(local.getDescription());
        // The order value is copied unchanged; sorting sections is left to the caller.
        section.setOrder(local.getOrder());
        section.setPrerequisites(local.getDisplayPrerequisites());
        return section;
    }
}
