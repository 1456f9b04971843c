/*
 * Serves as the local forms store: it reads rows through FormsDAO, turns them into presentation
 * entities with the mapper classes, and passes save and delete requests straight to the DAO as
 * Completables. A questionnaire is built in layers. The template is mapped first, then its
 * sections are loaded by template id, and each section loads its own items by section id. That
 * costs one DAO query for the sections plus one per section. Form lists and protocol data are
 * mapped on each emission, and updating a form's status touches nothing stored.
 */
package se.priratia.clean.local.forms.source;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import se.priratia.clean.data.forms.IFormsLocalDataSource;
import se.priratia.clean.local.forms.database.FormsDAO;
import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.local.forms.database.model.LocalQuestionaireTemplate;
import se.priratia.clean.local.forms.database.model.LocalSection;
import se.priratia.clean.local.forms.database.model.LocalSectionItem;
import se.priratia.clean.local.forms.mapper.BasicFormMapper;
import se.priratia.clean.local.forms.mapper.ProtocolDataMapper;
import se.priratia.clean.local.forms.mapper.QuestionaireMapper;
import se.priratia.clean.local.forms.mapper.SectionItemMapper;
import se.priratia.clean.local.forms.mapper.SectionMapper;
import se.priratia.clean.presentation.forms.entity.BasicForm;
import se.priratia.clean.presentation.forms.entity.ProtocolData;
import se.priratia.clean.presentation.forms.entity.Questionaire;
import se.priratia.clean.presentation.forms.entity.Section;
import se.priratia.clean.presentation.forms.entity.SectionItem;
import se.priratia.logging.Logger;

public class FormsLocalDataSource implements IFormsLocalDataSource {
    /**
     * This is the only route to storage; the static helper toSection reaches it through the
     * instance passed in.
     */
    private final FormsDAO formsDao;

    public FormsLocalDataSource(FormsDAO formsDao) {
        this.formsDao = formsDao;
    }

    public static BasicForm toBasicForm(LocalForm form) {
        return new BasicFormMapper().toEntity(form);
    }

    /**
     * Although static, this needs an instance: the mapped section gets its items from that
     * instance's DAO, looked up by the local section's id, so the returned Section already carries
     * its items.
     */
    public static Section toSection(FormsLocalDataSource table, LocalSection localSection) {
        Section section = new SectionMapper().toEntity(localSection);
        List<SectionItem> sectionItems = table.loadSectionItems(localSection.getId());
        section.setItems(sectionItems);
        return section;
    }

    public static SectionItem toSectionItem(LocalSectionItem localSectionItem) {
        SectionItem sectionItem = new SectionItemMapper().toEntity(localSectionItem);
        return sectionItem;
    }

    /**
     * Maps each stored item row in the order the DAO returns it; an empty result gives an empty
     * list.
     */
    private List<SectionItem> loadSectionItems(UUID sectionId) {
        List<LocalSectionItem> localSectionItems = formsDao.getSectionItems(sectionId);
        return localSectionItems.stream()
                .map(FormsLocalDataSource::toSectionItem)
                .collect(Collectors.toList());
    }

    /**
     * Each section triggers its own item query through toSection, so three sections mean four DAO
     * calls in total.
     */
    private List<Section> loadSections(UUID templateId) {
        List<LocalSection> localSections = formsDao.getSections(templateId);
        return localSections.stream()
                .map(localSection -> toSection(this, localSection))
                .collect(Collectors.toList());
    }

    @Override
    public Observable<ProtocolData> getProtocolData(int projectCode, int projectVersion) {
        // Errors are logged under a fixed prefix and still reach the subscriber, because doOnError
        // only observes them.
        return formsDao.getProtocolData(projectCode, projectVersion)
                .map(
                        localProtocolData -> new ProtocolDataMapper().toEntity(localProtocolData))
                .doOnError(
                        error -> Logger.logInfoDefault("TEST_GETPROTOCOL: " + error.getLocalizedMessage()));
    }

    @Override
    public Completable saveQuestionnaireTemplates(List<LocalQuestionaireTemplate> items) {
        return formsDao.insertTemplates(items);
    }

    @Override
    public Completable saveSections(List<LocalSection> sections) {
        return formsDao.insertSections(sections);
    }

    @Override
    public Observable<Questionaire> getQuestionnaire(UUID id) {
        Observable<LocalQuestionaireTemplate> localObservable = formsDao.getTemplate(id);
        return localObservable
                .map(
                        localQuestionaireTemplate -> new QuestionaireMapper().toEntity(localQuestionaireTemplate))
                .doOnNext(
                        questionaire -> {
                            // Sections are loaded with synchronous DAO calls on the thread
                            // delivering the emission, and attached by mutating the mapped
                            // Questionaire before the subscriber receives it; the lookup uses the
                            // mapped entity's id.
                            List<Section> sections = loadSections(questionaire.getId());
                            questionaire.setSections(sections);
                        });
    }

    @Override
    public Completable saveProtocolData(LocalProtocolData localProtocolData) {
        return formsDao.insertProtocolData(localProtocolData);
    }

    @Override
    public Completable deleteForms(List<Integer> formIds) {
        return formsDao.deleteForms(formIds);
    }

    @Override
    public Completable saveForms(List<LocalForm> form) {
        return formsDao.insertForms(form);
    }

    @Override
    public Completable saveBasicForm(BasicForm basicForm) {
        // Unlike the other save methods, this takes a presentation entity and converts it with
        // BasicFormMapper.toLocal before inserting.
        LocalForm localForm = new BasicFormMapper().toLocal(basicForm);
        return formsDao.insertForm(localForm);
    }

    @Override
    public Completable saveSectionItems(List<LocalSectionItem> items) {
        return formsDao.insertSectionItems(items);
    }

    @Override
    public Observable<List<LocalQuestionaireTemplate>> getQuestionnaireTemplates() {
        return formsDao.getTemplates();
    }

    @Override
    public Completable updateFormStatus(int formId, boolean completed) {
        // Nothing is stored locally; completes immediately
        return Completable.complete();
    }

    @Override
    public Observable<List<BasicForm>> getBasicForms(int projectCode) {
        // Each emitted list of rows is converted whole, so subscribers receive a new list of
        // BasicForm for every emission.
        return formsDao.getForms(projectCode)
                .map(
                        localForms -> localForms.stream().map(FormsLocalDataSource::toBasicForm).collect(Collectors.toList()));
    }

    @Override
    public Completable deleteTemplates(List<UUID> ids) {
        return formsDao.deleteTemplates(ids);
    }
}
