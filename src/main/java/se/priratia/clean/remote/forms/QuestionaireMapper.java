/*
 * Builds a new LocalQuestionaireTemplate from the id, category, name and description of a
 * QuestionnaireDto; no other DTO content is read here.
 */
package se.priratia.clean.remote.forms;

import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.entities.forms.QuestionnaireDto;

/**
 * Maps a form template as the server serves it to the local store, without its sections.
 */
public class QuestionaireMapper {
    public LocalQuestionaireTemplate map(QuestionnaireDto dto) {
        LocalQuestionaireTemplate template = new LocalQuestionaireTemplate();
        // Values are copied as they come, nulls included.
        template.setId(dto.getId());
        template.setCategory(dto.getCategory());
        template.setName(dto.getName());
        template.setDescription(dto.getDescription());
        return template;
    }
}
