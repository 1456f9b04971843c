/*
 * Keeps the local forms store in step with the remote source and serves reads from the local
 * store. Remote data is mapped into local models and written locally. Each sync method fetches an
 * ExcludeListResult for the given ids, saves the entities it returns through the mappers, then
 * deletes the ids it reports through keepIdsNotInMap. These steps are Completables chained with
 * andThen, so a failing step stops the later ones. Local writes are subscribed on the scheduler
 * given at construction, and fetchProtocolData starts a background refresh besides returning the
 * cached data.
 */
package se.priratia.clean.data.forms;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import se.priratia.clean.domain.form.repository.IFormRepository;
import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;
import se.priratia.clean.remote.forms.FormMapper;
import se.priratia.clean.remote.forms.LocalSectionMapper;
import se.priratia.clean.remote.forms.ProtocolDataMapper;
import se.priratia.clean.remote.forms.QuestionaireMapper;
import se.priratia.clean.remote.forms.SectionItemMapper;
import se.priratia.entities.forms.ProtocolLiteDto;
import se.priratia.entities.forms.QuestionnaireDto;
import se.priratia.entities.forms.SectionDto;
import se.priratia.entities.forms.SectionItemDto;
import se.priratia.logging.Logger;
import se.priratia.utils.ExcludeListUtil;

public class FormsRepository implements IFormRepository {

    private final IFormsLocalDataSource localDataSource;
    private final IFormsRemoteDataSource remoteDataSource;
    /**
     * Scheduler that the local writes in the sync chains are subscribed on; syncClientForms also
     * subscribes its remote fetch on it.
     */
    private final Scheduler scheduler;

    public FormsRepository(
            final IFormsLocalDataSource localDataSource,
            final IFormsRemoteDataSource remoteDataSource,
            final Scheduler scheduler) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.scheduler = scheduler;
    }

    /**
     * The background refresh has its own subscription, so disposing the returned Observable does
     * not cancel it, and a failed refresh is only logged. A read error from the local store ends
     * the result as empty rather than as an error.
     */
    @Override
    public Observable<ProtocolData> fetchProtocolData(int companyId, int protocolId) {
        // Refreshes the local copy in the background; the local data is returned right away
        remoteDataSource.fetchProtocolData(companyId, protocolId)
                .flatMapCompletable(dto -> localDataSource.saveProtocolData(new ProtocolDataMapper().map(dto)).subscribeOn(scheduler))
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Failed to refresh protocol data: " + e.getLocalizedMessage()));
        return localDataSource.getProtocolData(companyId, protocolId).onErrorResumeNext(Observable.empty());
    }

    /**
     * Unlike fetchProtocolData, errors here are logged but still reach the caller, and nothing is
     * read back; the Completable finishes once the mapped data has been saved.
     */
    @Override
    public Completable syncProtocolData(int companyId, int protocolId) {
        return  //NOSONAR
                remoteDataSource.fetchProtocolData(companyId, protocolId)
                        .doOnError(e -> Logger.logWithReporting("Failed to get from data", (Exception) e, false, false))
                        .flatMapCompletable(dto -> localDataSource.saveProtocolData(new ProtocolDataMapper().map(dto))
                                .doOnError(e -> Logger.logInfoDefault("TEST_ETT: " + e.getLocalizedMessage()))
                                .subscribeOn(scheduler));
    }

    /**
     * Writes run in order: forms from entitiesExcludingIds, then forms from entitiesOutsideIds,
     * then deletion of the ids from keepIdsNotInMap. An empty unmatched list skips the second
     * step, and a null or empty id list skips the deletion.
     */
    @Override
    public Completable syncClientForms(int companyId, List<Integer> formIds) {
        return remoteDataSource.fetchClientForms(companyId, formIds)
                        .subscribeOn(scheduler)
                          .doOnError(e -> Logger.logWithReporting("Failed to get client forms", (Exception) e, false, false))
                        .flatMapCompletable(protocolLiteDtoExcludeListResult -> {
                            // Only these forms get the client id (companyId) set below. The unmatched forms
                            // are saved as UnmatchedFormMapper leaves them.
                            List<LocalForm> localForms = protocolLiteDtoExcludeListResult.entitiesExcludingIds(formIds).stream()
                                    .map(FormsRepository::toLocalFormFromLite)
                                    .collect(Collectors.toList());
                            List<LocalForm> localUnmatchedForms = protocolLiteDtoExcludeListResult.entitiesOutsideIds(formIds).stream()
                                    .map(FormsRepository::toLocalForm)
                                    .collect(Collectors.toList());
                            List<Integer> keepForms = protocolLiteDtoExcludeListResult.keepIdsNotInMap(formIds);
                            // The client id is set on the mapped LocalForm objects after mapping
                            // and before saveForms, so the stored rows carry it.
                            for (LocalForm form : localForms) { form.setClientId(companyId); }
                            return localDataSource.saveForms(localForms)
                                    .andThen(localUnmatchedForms.isEmpty() ?
                                            Completable.complete() : localDataSource.saveForms(localUnmatchedForms))
                                    .andThen(
                                            keepForms == null || keepForms.isEmpty() ?
                                                    Completable.complete() : localDataSource.deleteForms(keepForms))
                                    .subscribeOn(scheduler);
                        });
    }

    /**
     * The reads and single-record updates from here on go straight to the local source, with no
     * added scheduling or error handling.
     */
    @Override
    public Observable<Questionaire> getQuestionnaire(UUID questionnaireId) {
        return localDataSource.getQuestionnaire(questionnaireId);
    }

    @Override
    public Observable<List<BasicForm>> getBasicForms(int companyId) {
        return localDataSource.getBasicForms(companyId);
    }

    @Override
    public Completable saveBasicForm(final BasicForm basicForm) {
        return localDataSource.saveBasicForm(basicForm);
    }

    @Override
    public Observable<List<LocalQuestionaireTemplate>> getQuestionnaireTemplates() {
        return localDataSource.getQuestionnaireTemplates();
    }

    @Override
    public Completable updateFormStatus(final int formId, final boolean isFinalized) {
        return localDataSource.updateFormStatus(formId, isFinalized);
    }

    /**
     * Follows the same pattern as syncClientForms for questionnaire templates, with sections and
     * section items written as extra steps; errors from fetchTemplates are logged and passed on to
     * the caller.
     */
    @Override
    public Completable syncTemplates(List<UUID> templateIds) {
        return remoteDataSource.fetchTemplates(templateIds)
                .doOnError(e -> Logger.logWithReporting("Failed to get from templates", (Exception) e, false, false))
                .flatMapCompletable(questionnaireTemplates -> {
                    List<LocalQuestionaireTemplate> localQuestionnaireTemplates = questionnaireTemplates.entitiesExcludingIds(templateIds).stream()
                            .map(FormsRepository::toLocalTemplate)
                            .collect(Collectors.toList());
                    List<LocalQuestionaireTemplate> localUnmatchedTemplates = questionnaireTemplates.entitiesOutsideIds(templateIds).stream()
                            .map(FormsRepository::toLocalQuestionaireTemplate)
                            .collect(Collectors.toList());
                    List<UUID> keepTemplates = questionnaireTemplates.keepIdsNotInMap(templateIds);
                    // Each andThen step starts only after the one before it completes. Templates
                    // are therefore stored before the deletion of the keepIdsNotInMap ids, and
                    // before saveSectionsAndItems writes the sections that belong to them.
                    return localDataSource.saveQuestionnaireTemplates(localQuestionnaireTemplates)
                            .andThen(localUnmatchedTemplates.isEmpty() ?
                                             Completable.complete() :
                                             localDataSource.saveQuestionnaireTemplates(localUnmatchedTemplates)
                                                     .andThen(saveSectionsAndItems(questionnaireTemplates, templateIds)))
                            .andThen(
                                    keepTemplates == null || keepTemplates.isEmpty() ?
                                            Completable.complete() : localDataSource.deleteTemplates(keepTemplates))
                            .andThen(saveSectionsAndItems(questionnaireTemplates, templateIds))
                            .subscribeOn(scheduler);
                }
        );
    }

    /**
     * Collects the sections of every template from entitiesExcludingIds and tags each item with
     * its section's id. It then saves all sections before any items. For example, sections A (two
     * items) and B (one item) give two section rows and three item rows, the first two with
     * section id A. The SectionItemDto objects are changed in place by setSectionId.
     */
    private Completable saveSectionsAndItems(ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto> questionnaireTemplates, List<UUID> templateIds) {
        List<SectionDto> sectionDtos = questionnaireTemplates.entitiesExcludingIds(templateIds).stream()
                .map(QuestionnaireDto::getSections)
                .flatMap(List::stream)
                .collect(Collectors.toList());

        // Each item is tagged with the section it belongs to
        List<SectionItemDto> sectionItems = new ArrayList<>();
        for (SectionDto sectionDto : sectionDtos) {
            for (SectionItemDto sectionItemDto : sectionDto.getItems()) {
                sectionItemDto.setSectionId(sectionDto.getId());
                sectionItems.add(sectionItemDto);
            }
        }
        return localDataSource.saveSections(sectionDtos.stream().map(FormsRepository::toLocalSection).collect(Collectors.toList()))
                .andThen(localDataSource.saveSectionItems(sectionItems.stream().map(FormsRepository::toLocalSectionItem).collect(Collectors.toList())));
    }

    /**
     * Maps with a new FormMapper on each call, the same as toLocalForm; this one is used for the
     * forms that get a client id.
     */
    public static LocalForm toLocalFormFromLite(ProtocolLiteDto protocolDto) {
        return new FormMapper().map(protocolDto);
    }

    /**
     * Builds a new QuestionaireMapper on each call, as toLocalQuestionaireTemplate does.
     */
    public static LocalQuestionaireTemplate toLocalTemplate(QuestionnaireDto questionnaireDto) {
        return new QuestionaireMapper().map(questionnaireDto);
    }

    /**
     * These helpers create a fresh mapper per element and are static so the streams above can use
     * them as method references.
     */
    public static LocalSection toLocalSection(SectionDto sectionDto) {
        return new LocalSectionMapper().map(sectionDto);
    }

    public static LocalSectionItem toLocalSectionItem(SectionItemDto sectionItemDto) {
        return new SectionItemMapper().map(sectionItemDto);
    }

    public static LocalForm toLocalForm(ProtocolLiteDto protocolDto) {
        return new FormMapper().map(protocolDto);
    }

    public static LocalQuestionaireTemplate toLocalQuestionaireTemplate(QuestionnaireDto questionnaireDto) {
        return new QuestionaireMapper().map(questionnaireDto);
    }
}
