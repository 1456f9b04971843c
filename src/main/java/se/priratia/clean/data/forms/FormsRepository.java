package se.priratia.clean.data.forms;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import j$.util.Collection$_EL;
import j$.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import formsfunctions.QuestionnaireSectionsMapper;
import formsfunctions.SectionListFlattener;
import formsfunctions.SectionMapper;
import formsfunctions.SectionItemEntityMapper;
import formsfunctions.QuestionnaireTemplateMapper;
import formsfunctions.LiteFormMapper;
import formsfunctions.UnmatchedTemplateMapper;
import formsfunctions.UnmatchedFormMapper;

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

/**
 * Reads forms data from the local source and writes what the remote source returns into it. Every
 * local write in a sync chain is passed the injected scheduler.
 */
public class FormsRepository implements IFormRepository {

    private final IFormsLocalDataSource localDataSource;
    private final IFormsRemoteDataSource remoteDataSource;
    private final Scheduler scheduler;

    public FormsRepository(
            final IFormsLocalDataSource localDataSource,
            final IFormsRemoteDataSource remoteDataSource,
            final Scheduler scheduler) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
        this.scheduler = scheduler;
    }

    @Override
    public Observable<ProtocolData> fetchProtocolData(int companyId, int protocolId) {
        // Refreshes the local copy in the background; the local data is returned right away
        remoteDataSource.fetchProtocolData(companyId, protocolId)
                .e(dto -> localDataSource.saveProtocolData(new ProtocolDataMapper().map(dto)).r(scheduler))
                .p();
        return localDataSource.getProtocolData(companyId, protocolId).I(Observable.o());
    }

    /**
     * Unlike fetchProtocolData, the remote fetch is part of the returned Completable here. Each
     * fetched DTO is mapped with ProtocolDataMapper and saved locally.
     */
    @Override
    public Completable syncProtocolData(int companyId, int protocolId) {
        // The cast assumes every reported error is an Exception. Any other Throwable would throw
        // ClassCastException inside the logging lambda.
        return  //NOSONAR
                remoteDataSource.fetchProtocolData(companyId, protocolId)
                        .m(e -> Logger.logWithReporting("Failed to get from data", (Exception) e, false, false))
                        .t(dto -> localDataSource.saveProtocolData(new ProtocolDataMapper().map(dto))
                                .g(e -> Logger.logInfoDefault("TEST_ETT: " + e.getLocalizedMessage()))
                                .r(scheduler));
    }

    /**
     * formIds is the same list passed to fetchClientForms and to each split of its result. The
     * result is split three ways: matched forms, unmatched forms, and ids to delete locally.
     */
    @Override
    public Completable syncClientForms(int companyId, List<Integer> formIds) {
        return remoteDataSource.fetchClientForms(companyId, formIds)
                        .V(scheduler)
                          .m(e -> Logger.logWithReporting("Failed to get client forms", (Exception) e, false, false))
                        .e(protocolLiteDtoExcludeListResult -> {
                            // Only these forms get the companyId set below. The unmatched forms
                            // are saved as UnmatchedFormMapper leaves them.
                            List<LocalForm> localForms = (List<LocalForm>) Collection$_EL.stream(protocolLiteDtoExcludeListResult.entitiesExcludingIds(formIds))
                                    .map(new LiteFormMapper())
                                    .collect(Collectors.toList());
                            List<LocalForm> localUnmatchedForms = (List<LocalForm>) Collection$_EL.stream(protocolLiteDtoExcludeListResult.entitiesOutsideIds(formIds))
                                    .map(new UnmatchedFormMapper())
                                    .collect(Collectors.toList());
                            // A null or empty list skips the delete, so deleteForms is only ever
                            // called with at least one id.
                            List<Integer> keepForms = protocolLiteDtoExcludeListResult.keepIdsNotInMap(formIds);
                            for (LocalForm form : localForms) { form.setCompanyId(companyId); }
                            // The writes are chained in this order: matched forms, then unmatched
                            // forms, then the delete. An empty unmatched list skips its save.
                            return localDataSource.saveForms(localForms)
                                    .b(localUnmatchedForms.isEmpty() ?
                                            Completable.d() : localDataSource.saveForms(localUnmatchedForms))
                                    .b(
                                            keepForms == null || keepForms.isEmpty() ?
                                                    Completable.d() : localDataSource.deleteForms(keepForms))
                                    .r(scheduler);
                        });
    }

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
     * Splits the result the same way as syncClientForms, but also writes the sections and items of
     * the matched templates.
     */
    @Override
    public Completable syncTemplates(List<UUID> templateIds) {
        return remoteDataSource.fetchTemplates(templateIds)
                .m(e -> Logger.logWithReporting("Failed to get from templates", (Exception) e, false, false))
                .e(questionnaireTemplates -> {
                    List<LocalQuestionaireTemplate> localQuestionnaireTemplates = (List<LocalQuestionaireTemplate>) Collection$_EL.stream(questionnaireTemplates.entitiesExcludingIds(templateIds))
                            .map(new QuestionnaireTemplateMapper())
                            .collect(Collectors.toList());
                    List<LocalQuestionaireTemplate> localUnmatchedTemplates = (List<LocalQuestionaireTemplate>) Collection$_EL.stream(questionnaireTemplates.entitiesOutsideIds(templateIds))
                            .map(new UnmatchedTemplateMapper())
                            .collect(Collectors.toList());
                    // A null or empty list skips the delete, so deleteTemplates only gets a
                    // non-empty list.
                    List<UUID> keepTemplates = questionnaireTemplates.keepIdsNotInMap(templateIds);
                    return localDataSource.saveQuestionnaireTemplates(localQuestionnaireTemplates)
                            .b(localUnmatchedTemplates.isEmpty() ?
                                             Completable.d() :
                                             localDataSource.saveQuestionnaireTemplates(localUnmatchedTemplates)
                                                     .b(saveSectionsAndItems(questionnaireTemplates, templateIds)))
                            .b(
                                    keepTemplates == null || keepTemplates.isEmpty() ?
                                            Completable.d() : localDataSource.deleteTemplates(keepTemplates))
                            .b(saveSectionsAndItems(questionnaireTemplates, templateIds))
                            .r(scheduler);
                }
        );
    }

    /**
     * Sections come only from entitiesExcludingIds, so unmatched templates add no sections or
     * items. The mapping and the setSectionId changes happen when this method is called, not when
     * the returned Completable runs. saveSections and saveSectionItems are also called at that
     * point.
     */
    private Completable saveSectionsAndItems(ExcludeListUtil.ExcludeListResult<UUID, QuestionnaireDto> questionnaireTemplates, List<UUID> templateIds) {
        List<SectionDto> sectionDtos = (List<SectionDto>) Collection$_EL.stream(questionnaireTemplates.entitiesExcludingIds(templateIds))
                .map(new QuestionnaireSectionsMapper())
                .flatMap(new SectionListFlattener())
                .collect(Collectors.toList());

        // Each item is tagged with the section it belongs to
        List<SectionItemDto> sectionItems = new ArrayList<>();
        for (SectionDto sectionDto : sectionDtos) {
            for (SectionItemDto sectionItemDto : sectionDto.getItems()) {
                // The item DTOs are changed in place, so any section id they already had is
                // overwritten before they are mapped. A section whose getItems() is null throws
                // NullPointerException in this loop. An empty item list adds nothing.
                sectionItemDto.setSectionId(sectionDto.getId());
                sectionItems.add(sectionItemDto);
            }
        }
        // saveSectionItems is still called when no section has items; it then gets an empty list.
        return localDataSource.saveSections((List<LocalSection>) Collection$_EL.stream(sectionDtos).map(new SectionMapper()).collect(Collectors.toList()))
                .b(localDataSource.saveSectionItems((List<LocalSectionItem>) Collection$_EL.stream(sectionItems).map(new SectionItemEntityMapper()).collect(Collectors.toList())));
    }

    /**
     * Gives the same result as toLocalForm; both use FormMapper.
     */
    public static LocalForm toLocalFormFromLite(ProtocolLiteDto protocolDto) {
        return new FormMapper().map(protocolDto);
    }

    /**
     * Gives the same result as toLocalQuestionaireTemplate; both use QuestionaireMapper.
     */
    public static LocalQuestionaireTemplate toLocalTemplate(QuestionnaireDto questionnaireDto) {
        return new QuestionaireMapper().map(questionnaireDto);
    }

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
