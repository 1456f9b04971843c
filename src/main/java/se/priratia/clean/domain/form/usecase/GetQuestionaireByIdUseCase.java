/*
 * Passes the request's UUID to the repository's getQuestionnaire and returns the resulting
 * Observable as it is, without scheduling or mapping.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Observable;

import se.priratia.clean.domain.form.entity.GetQuestionaireById;
import se.priratia.clean.presentation.forms.entity.Questionaire;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * A form template with its sections and items, from the local store.
 */
public class GetQuestionaireByIdUseCase {
    private final IFormRepository repository;

    public GetQuestionaireByIdUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Observable<Questionaire> execute(GetQuestionaireById request) {
        return repository.getQuestionnaire(request.getId());
    }
}
