/*
 * Immutable request of GetFormsUseCase, holding a single client id.
 */
package se.priratia.clean.domain.form.entity;

/**
 * The client whose forms are read.
 */
public class GetForms {
    private final int clientId;

    public GetForms(int clientId) {
        this.clientId = clientId;
    }

    public int getClientId() {
        return clientId;
    }
}
