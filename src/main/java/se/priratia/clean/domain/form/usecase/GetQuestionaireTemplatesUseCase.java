/*
 * Returns the repository's template Observable directly. The Void parameter keeps the execute
 * shape of the other use cases and is ignored, so callers may pass null.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Observable;

import java.util.List;

import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * The form templates held locally; it takes no request.
 */
public class GetQuestionaireTemplatesUseCase {
    private final IFormRepository repository;

    public GetQuestionaireTemplatesUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Observable<List<LocalQuestionaireTemplate>> execute(Void request) {
        return repository.getQuestionnaireTemplates();
    }
}
