/*
 * Only stores the repository it is given. DomainFactory makes a new instance on each call, over
 * the shared forms repository.
 */
package se.priratia.clean.domain.form.usecase;

import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * The selection of an item's answer in a form. The forms view model obtains it; no screen calls
 * it yet, so it holds only its repository.
 */
public class SetSectionItemSelectionUseCase {
    private final IFormRepository repository;

    public SetSectionItemSelectionUseCase(IFormRepository repository) {
        this.repository = repository;
    }
}
