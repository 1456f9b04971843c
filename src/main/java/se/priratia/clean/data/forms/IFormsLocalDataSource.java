/*
 * Declares the local store that FormsRepository reads from and writes synced forms data into.
 * Reads return Observables, and writes return Completables that the repository chains with
 * andThen.
 */
package se.priratia.clean.data.forms;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;

public interface IFormsLocalDataSource {
    Completable saveProtocolData(LocalProtocolData localProtocolDto);

    /**
     * FormsRepository passes its protocolId as formId here.
     */
    Observable<ProtocolData> getProtocolData(int companyId, int formId);

    Observable<Questionaire> getQuestionnaire(UUID questionnaireId);

    Observable<List<LocalQuestionaireTemplate>> getQuestionnaireTemplates();

    Observable<List<BasicForm>> getBasicForms(int companyId);

    Completable saveBasicForm(BasicForm basicForm);

    Completable updateFormStatus(int formId, boolean isFinalized);

    Completable saveSections(List<LocalSection> sections);

    Completable saveSectionItems(List<LocalSectionItem> sectionItems);

    Completable saveQuestionnaireTemplates(List<LocalQuestionaireTemplate> questionnaireTemplates);

    /**
     * Receives the ids FormsRepository gets from keepIdsNotInMap; the repository calls it only
     * with a non-empty list.
     */
    Completable deleteTemplates(List<UUID> keepTemplates);

    Completable deleteForms(List<Integer> keepForms);

    /**
     * Called first with forms that already carry a client id, and again with the unmatched forms
     * when there are any.
     */
    Completable saveForms(List<LocalForm> localForms);
}
