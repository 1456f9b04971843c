/*
 * Passes the request's client id to the repository's getBasicForms, where it arrives as companyId,
 * and returns that Observable unchanged. Subscribing and threading are left to the caller.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Observable;

import java.util.List;

import se.priratia.clean.domain.form.entity.GetForms;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * The client's forms from the local store, again on each change.
 */
public class GetFormsUseCase {
    private final IFormRepository repository;

    public GetFormsUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Observable<List<BasicForm>> execute(GetForms request) {
        return repository.getBasicForms(request.getClientId());
    }
}
