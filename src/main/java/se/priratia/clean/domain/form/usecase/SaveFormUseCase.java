/*
 * Hands the given BasicForm straight to the repository's saveBasicForm and returns its
 * Completable; the form itself serves as the request.
 */
package se.priratia.clean.domain.form.usecase;

import io.reactivex.Completable;

import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.domain.form.repository.IFormRepository;

/**
 * Stores a form locally.
 */
public class SaveFormUseCase {
    private final IFormRepository repository;

    public SaveFormUseCase(IFormRepository repository) {
        this.repository = repository;
    }

    public Completable execute(BasicForm request) {
        return repository.saveBasicForm(request);
    }
}
