/*
 * Each sync or write returns a Completable that signals only success or failure. Each read returns
 * an Observable of presentation entities, except the templates, which come as database models.
 */
package se.priratia.clean.domain.form.repository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;

/**
 * The forms data the use cases read and sync: reads come from the local store, syncs write what
 * the server answers into it.
 */
public interface IFormRepository {
    /**
     * The use cases pass the client id as companyId and the form id as protocolId.
     */
    Observable<ProtocolData> fetchProtocolData(int companyId, int protocolId);

    Completable syncProtocolData(int companyId, int protocolId);

    Completable syncClientForms(int companyId, List<Integer> formIds);

    Observable<Questionaire> getQuestionnaire(UUID questionnaireId);

    Observable<List<BasicForm>> getBasicForms(int companyId);

    Completable saveBasicForm(BasicForm basicForm);

    Observable<List<LocalQuestionaireTemplate>> getQuestionnaireTemplates();

    Completable updateFormStatus(int formId, boolean isFinalized);

    Completable syncTemplates(List<UUID> templateIds);
}
