/*
 * Immutable request of RequestFormsTemplatesUseCase; its id list goes unchanged to the
 * repository's syncTemplates.
 */
package se.priratia.clean.domain.form.entity;

import java.util.List;
import java.util.UUID;

/**
 * A sync of the form templates: the ids of the templates held locally.
 */
public class QuestionaireTemplatesRequest {
    private final List<UUID> templateIds;

    public QuestionaireTemplatesRequest(List<UUID> templateIds) {
        this.templateIds = templateIds;
    }

    public List<UUID> getTemplateIds() {
        return templateIds;
    }
}
