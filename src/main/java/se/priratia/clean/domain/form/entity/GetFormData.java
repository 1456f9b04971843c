/*
 * Immutable request naming a client and one form, used by GetProtocolDataUseCase and
 * RequestFormDataUseCase.
 */
package se.priratia.clean.domain.form.entity;

/**
 * One of a client's forms: the client and the form id.
 */
public class GetFormData {
    private final int clientId;
    private final int formId;

    public GetFormData(int clientId, int formId) {
        this.clientId = clientId;
        this.formId = formId;
    }

    public int getClientId() {
        return clientId;
    }

    public int getFormId() {
        return formId;
    }
}
