/*
 * Forwards the client id as companyId and the form id as protocolId to syncProtocolData, and
 * returns its Completable unchanged, with no scheduling added.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Completable;

import se.priratia.clean.domain.form.entity.GetFormData;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * Syncs the saved answers of one of a client's forms into the local store.
 */
public class RequestFormDataUseCase {
    private final IFormRepository repository;

    public RequestFormDataUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Completable execute(GetFormData request) {
        return repository.syncProtocolData(request.getClientId(), request.getFormId());
    }
}
