/*
 * Passes the client id, as companyId, and the list of locally held form ids to syncClientForms,
 * and returns that Completable as it is.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Completable;

import se.priratia.clean.domain.form.entity.ClientFormsRequest;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * Syncs the client's forms from the server into the local store.
 */
public class RequestQuestionairesUseCase {
    private final IFormRepository repository;

    public RequestQuestionairesUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Completable execute(ClientFormsRequest request) {
        return repository.syncClientForms(request.getClientId(), request.getFormIds());
    }
}
