/*
 * Forwards the client id as companyId and the form id as protocolId to fetchProtocolData, and
 * returns its Observable untouched. The use case adds no threading or error handling of its own.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Observable;

import se.priratia.clean.domain.form.entity.GetFormData;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * The saved answers of one of a client's forms; the local copy is refreshed from the server.
 */
public class GetProtocolDataUseCase {
    private final IFormRepository repository;

    public GetProtocolDataUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Observable<ProtocolData> execute(GetFormData request) {
        return repository.fetchProtocolData(request.getClientId(), request.getFormId());
    }
}
