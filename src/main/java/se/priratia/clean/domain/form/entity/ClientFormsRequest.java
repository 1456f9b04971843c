/*
 * Immutable request of RequestQuestionairesUseCase. It holds the client id and the list of local
 * form ids, both passed to syncClientForms as given.
 */
package se.priratia.clean.domain.form.entity;

import java.util.List;

/**
 * A sync of the client's forms: the client and the ids of the forms held locally.
 */
public class ClientFormsRequest {
    private final int clientId;
    private final List<Integer> formIds;

    public ClientFormsRequest(int clientId, List<Integer> formIds) {
        this.clientId = clientId;
        this.formIds = formIds;
    }

    public int getClientId() {
        return clientId;
    }

    public List<Integer> getFormIds() {
        return formIds;
    }
}
