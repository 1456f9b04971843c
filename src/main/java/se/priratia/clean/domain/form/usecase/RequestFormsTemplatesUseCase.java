/*
 * Hands the request's list of local template ids to syncTemplates and returns the Completable
 * unchanged. It adds no scheduling or error handling.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Completable;

import se.priratia.clean.domain.form.entity.QuestionaireTemplatesRequest;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * Syncs the form templates, with their sections and items, into the local store.
 */
public class RequestFormsTemplatesUseCase {
    private final IFormRepository repository;

    public RequestFormsTemplatesUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Completable execute(QuestionaireTemplatesRequest request) {
        return repository.syncTemplates(request.getTemplateIds());
    }
}
