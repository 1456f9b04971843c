/*
 * Copies a SectionDto field by field into a new LocalSection, keeping its questionnaire id and
 * order as given.
 */
package se.priratia.clean.remote.forms;

import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.entities.forms.SectionDto;

/**
 * Maps a template section as the server serves it to the local store, without its items.
 */
public class LocalSectionMapper {
    public LocalSection map(SectionDto dto) {
        LocalSection section = new LocalSection();
        section.setId(dto.getId());
        section.setQuestionnaireId(dto.getQuestionnaireId());
        section.setName(dto.getName());
        section.setDescription(dto.getDescription());
        section.setOrder(dto.getOrder());
        // Display prerequisites are copied as they come, without being read here.
        section.setDisplayPrerequisites(dto.getDisplayPrerequisites());
        return section;
    }
}
