/*
 * Copies the id, name and description of a stored template into a new Questionaire; the category
 * is not carried over.
 */
package se.priratia.clean.local.forms.mapper;

import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.presentation.forms.entity.Questionaire;

/**
 * Maps a stored form template to the app's questionnaire; its name is the title. The sections are
 * added apart.
 */
public class QuestionaireMapper {
    public Questionaire toEntity(LocalQuestionaireTemplate local) {
        Questionaire questionaire = new Questionaire();
        // The id stays the same UUID, so the sections found by it through FormsDAO.getSections
        // belong to this questionnaire.
        questionaire.setId(local.getId());
        questionaire.setTitle(local.getName());
        questionaire.setDescription(local.getDescription());
        return questionaire;
    }
}
