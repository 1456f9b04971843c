/*
 * Immutable request of GetQuestionaireByIdUseCase, holding the template's UUID.
 */
package se.priratia.clean.domain.form.entity;

import java.util.UUID;

/**
 * The form template to read, with its sections.
 */
public class GetQuestionaireById {
    private final UUID id;

    public GetQuestionaireById(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
