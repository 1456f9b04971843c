/*
 * Loads a health plan's order, plan header, template and journal entries through asynchronous
 * requests and turns them into display models that are published through LiveData. loadPlanData
 * starts the requests and sets pendingRequests to the number of callbacks still due. Each callback
 * stores its part in fields, decrements the counter and calls publishIfLoaded, which pushes
 * everything to the LiveData only when the counter is exactly zero and then nulls most stored
 * parts. groupJournalEntries splits journal entries by template type, and assignLifeAreaNotes
 * attaches them to life-area categories, which are merged from both the order and the health plan.
 * publishIfLoaded uses setValue, so callbacks that reach it must run on the main thread.
 */
package se.priratia.journal.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.ResourceStatusEntity;
import se.priratia.entities.UserEntity;
import se.priratia.journal.adapters.LifeAreaNoteAdapter;
import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.journal.entities.JournalSubjectDataDate;
import se.priratia.journal.entities.JournalSubjectDataDynamicSearchWord;
import se.priratia.journal.entities.JournalSubjectDataNumber;
import se.priratia.journal.entities.JournalSubjectDataSingleQuestion;
import se.priratia.journal.entities.JournalSubjectDataText;
import se.priratia.journal.entities.LifeAreaDto;
import se.priratia.journal.entities.OrderDataNodeDto;
import se.priratia.journal.entities.OrderDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.implementationplan.AboutPlan;
import se.priratia.journal.implementationplan.ApprovalAndSecrecy;
import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.implementationplan.LifeAreaCategory;
import se.priratia.journal.implementationplan.ParticipationAndApproval;
import se.priratia.journal.implementationplan.PlanType;
import se.priratia.journal.interfaces.IJournalSubjectTypeWithDataHandler;
import se.priratia.journal.listeners.OnGenericCompleteListener;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

public class ImplementationPlanViewModel extends AndroidViewModel {
   /**
    * Categories merged from order and health plan life areas by applyLifeAreas; null until the
    * first non-empty batch arrives, and again after publishing.
    */
   private List<LifeAreaCategory> lifeAreaCategories;
   /**
    * Life-area entry lists hold every journal entry of one template type pair, unreduced, so that
    * assignLifeAreaNotes can filter them per life area id.
    */
   private List<JournalEntry> assessmentEntries;
   private List<JournalEntry> arrangementEntries;
   private List<JournalEntry> targetEntries;
   private List<JournalEntry> targetFollowUpEntries;
   private List<JournalEntry> needEntries;
   /**
    * Full colleague record for the plan's follow-up person, found in loadHealthPlanInfo; nothing
    * here resets it between loads.
    */
   private ResourceEntity responsibleResource;
   private List<JournalEntry> journalEntries;
   /**
    * orderId and healthPlanId are only stored and returned for callers; loadPlanData takes its
    * plan id as an argument instead.
    */
   private int orderId;
   private int healthPlanId;
   /**
    * Section notes built by toBasicNotes in groupJournalEntries; each list holds at most one
    * unsigned note and one signed note.
    */
   private List<BasicJournalNoteData> presentNotes;
   private List<BasicJournalNoteData> presentClientStartNotes;
   private List<BasicJournalNoteData> presentFollowUpNotes;
   private List<BasicJournalNoteData> clientConsentNotes;
   private List<BasicJournalNoteData> clientBackgroundNotes;
   private List<BasicJournalNoteData> clientApproachNotes;
   private List<BasicJournalNoteData> personalFactorNotes;
   private List<BasicJournalNoteData> environmentalFactorNotes;
   private List<BasicJournalNoteData> healthFactorNotes;
   private List<BasicJournalNoteData> economyNotes;
   private List<BasicJournalNoteData> physicalHealthNotes;
   private List<BasicJournalNoteData> legalNotes;
   private List<BasicJournalNoteData> backgroundInformationNotes;
   /**
    * Created by whichever of applyOrderData and loadHealthPlanInfo runs first, so the two can fill
    * their fields in either order.
    */
   private AboutPlan aboutPlan;
   /**
    * Number of request callbacks still due. It starts at -1 so publishIfLoaded does nothing before
    * loadPlanData, which sets it to 4. loadHealthPlanInfo adds one for its cache lookup.
    * Publishing happens on the success callback that brings it to exactly 0.
    */
   private int pendingRequests;
   private String authorName;
   private String authorDate;
   /**
    * Screen outputs. Most are set with setValue in publishIfLoaded, applyOrderData or
    * assignLifeAreaNotes; titleLiveData and orderDataNodesLiveData use postValue.
    * orderDataNodesLiveData is filled by callers and also read back as the lookup table for
    * findOrderDataNode.
    */
   private MutableLiveData<AboutPlan> aboutPlanLiveData;
   private MutableLiveData<ApprovalAndSecrecy> approvalLiveData;
   private MutableLiveData<ParticipationAndApproval> participationLiveData;
   private MutableLiveData<List<BasicJournalNoteData>> presentNotesLiveData;
   private MutableLiveData<List<BasicJournalNoteData>> clientNotesLiveData;
   private MutableLiveData<List<BasicJournalNoteData>> factorNotesLiveData;
   private MutableLiveData<List<BasicJournalNoteData>> informationNotesLiveData;
   private MutableLiveData<List<LifeAreaCategory>> lifeAreaCategoriesLiveData;
   private MutableLiveData<List<OrderDataNodeDto>> orderDataNodesLiveData;
   private MutableLiveData<PlanType> planTypeLiveData;
   private MutableLiveData<String> titleLiveData;
   private String authorStatus;

   public ImplementationPlanViewModel(Application application) {
      super(application);

      this.pendingRequests = -1;

      // Every LiveData starts without a value, so observers receive nothing until the first load
      // publishes.
      this.aboutPlanLiveData = new MutableLiveData<>();
      this.approvalLiveData = new MutableLiveData<>();
      this.participationLiveData = new MutableLiveData<>();
      this.presentNotesLiveData = new MutableLiveData<>();
      this.clientNotesLiveData = new MutableLiveData<>();
      this.factorNotesLiveData = new MutableLiveData<>();
      this.informationNotesLiveData = new MutableLiveData<>();
      this.lifeAreaCategoriesLiveData = new MutableLiveData<>();
      this.orderDataNodesLiveData = new MutableLiveData<>();
      this.planTypeLiveData = new MutableLiveData<>();
      this.titleLiveData = new MutableLiveData<>();
   }

   /**
    * Wraps the three present-section note lists as they stand; publishIfLoaded calls it before
    * clearLoadedData nulls them.
    */
   private ParticipationAndApproval buildParticipationAndApproval() {
      ParticipationAndApproval participationAndApproval = new ParticipationAndApproval();

      participationAndApproval.setPresentNotes(this.presentNotes);
      participationAndApproval.setClientStartNotes(this.presentClientStartNotes);
      participationAndApproval.setFollowUpNotes(this.presentFollowUpNotes);

      return participationAndApproval;
   }

   private List<BasicJournalNoteData> toBasicNotes(Pair<JournalEntry /*created*/, JournalEntry /*signed*/> pair) {
      // Turns the pair from findLatestEntries into 0 to 2 notes: first the unsigned one, dated by
      // its creation date, then the signed one, dated by its signing date. A side whose entry is
      // null, or whose note's hasContent reports false, is left out, so an empty entry list gives
      // an empty result.
      List<BasicJournalNoteData> result = new ArrayList<>();
      BasicJournalNoteData created = new BasicJournalNoteData();
      BasicJournalNoteData signed = new BasicJournalNoteData();

      if (pair.first != null) {
         // Here the title is the creator's name only; buildNotesForLifeArea also appends the
         // creator's title.
         created.setTitle(pair.first.getCreatedByName());
         created.setDate(pair.first.getCreated());
         created.setSigned(false);
         created.setTemplateName(pair.first.getTemplateName());
         addSubjectsToNote(pair.first.getSubjects(), created);
      }

      if (pair.second != null) {
         signed.setTitle(pair.second.getCreatedByName());
         signed.setDate(pair.second.getSignedDate());
         signed.setSigned(true);
         signed.setTemplateName(pair.second.getTemplateName());
         addSubjectsToNote(pair.second.getSubjects(), signed);
      }

      if (created.hasContent())
         result.add(created);

      if (signed.hasContent())
         result.add(signed);

      return result;
   }

   /**
    * Sets continuation on each note in place and returns the same list so it can go straight into
    * addAll.
    */
   private List<BasicJournalNoteData> markNotesFlagged(List<BasicJournalNoteData> notes) {
      for (BasicJournalNoteData note: notes) {
         note.setContinuation(true);
      }

      return notes;
   }

   //
   // Sorts notes newest first
   //
   private List<BasicJournalNoteData> sortNotesNewestFirst(List<BasicJournalNoteData> notes) {
      // Sorts ascending by date, then reverses. For example, dates on days 3, 1 and 2 become 1, 2,
      // 3 and then 3, 2, 1. The list is changed in place. Because the sort is stable, notes with
      // equal dates end up in the reverse of their input order. A null date throws.
      Collections.sort(notes, new Comparator<BasicJournalNoteData>() {
         @Override
         public int compare(BasicJournalNoteData set1, BasicJournalNoteData set2) {
            return set1.getDate().compareTo(set2.getDate());
         }
      });
      Collections.reverse(notes);

      return notes;
   }

   /**
    * Runs after each successful callback but acts only when no callback is still due. It publishes
    * from the stored fields, then builds the life-area notes, then clears the fields; reordering
    * these steps would publish nulls. presentNotesLiveData receives the client background notes,
    * and clientNotesLiveData receives the client approach notes.
    */
   private void publishIfLoaded() {
      if (this.pendingRequests == 0) {
         this.aboutPlanLiveData.setValue(this.aboutPlan);
         this.participationLiveData.setValue(buildParticipationAndApproval());
         this.approvalLiveData.setValue(buildApprovalAndSecrecy());
         this.presentNotesLiveData.setValue(this.clientBackgroundNotes);
         this.clientNotesLiveData.setValue(this.clientApproachNotes);
         this.factorNotesLiveData.setValue(collectFactorNotes());
         this.informationNotesLiveData.setValue(collectInformationNotes());

         // assignLifeAreaNotes needs the entry lists that clearLoadedData nulls, so it must run
         // first.
         assignLifeAreaNotes();
         clearLoadedData();
      }
   }

   /**
    * For each category, builds notes from the five life-area entry lists filtered by the category
    * id, in the order need, assessment, target, target follow-ups, arrangement. Need, assessment,
    * target and arrangement each add only their newest note; every target follow-up is kept. With
    * no categories nothing is published here, which leaves the empty list set by loadPlanData.
    */
   private void assignLifeAreaNotes() {
      if (this.lifeAreaCategories != null) {
         for (LifeAreaCategory category: lifeAreaCategories) {
            List<BasicJournalNoteData> notes = new ArrayList<>();
            int lifeAreaId = category.getId();
            List<BasicJournalNoteData> need = buildNotesForLifeArea(this.needEntries, lifeAreaId, LifeAreaNoteAdapter.NoteColor.BLUE);

            if (!need.isEmpty()) {
               // The newest need note becomes the category's representative note; when assessment
               // notes exist, the block below replaces it with the newest assessment note.
               BasicJournalNoteData latest = firstSortedNote(need);

               if (latest != null)
                  category.setRepresentativeNote(latest);

               notes.add(latest);
            }

            List<BasicJournalNoteData> assessment = buildNotesForLifeArea(this.assessmentEntries, lifeAreaId, LifeAreaNoteAdapter.NoteColor.GREEN);

            if (!assessment.isEmpty()) {
               BasicJournalNoteData latest = firstSortedNote(assessment);

               if (latest != null)
                  category.setRepresentativeNote(latest);

               notes.add(latest);
            }

            List<BasicJournalNoteData> targets = buildNotesForLifeArea(this.targetEntries, lifeAreaId, LifeAreaNoteAdapter.NoteColor.YELLOW);

            if (!targets.isEmpty())
               notes.add(firstSortedNote(targets));

            List<BasicJournalNoteData> targetsFollowUp = buildNotesForLifeArea(this.targetFollowUpEntries, lifeAreaId, LifeAreaNoteAdapter.NoteColor.YELLOW);

            if (!targetsFollowUp.isEmpty()) {
               // Follow-ups are all marked visible, sorted newest first, and all flagged as
               // continuations; the first is marked as latest. For example, three follow-ups add
               // three notes after the target note, newest first.
               markNotesVisible(targetsFollowUp);
               sortNotesNewestFirst(targetsFollowUp);
               targetsFollowUp.get(0).markAsLatest();
               notes.addAll(markNotesFlagged(targetsFollowUp));
            }

            List<BasicJournalNoteData> arrangement = buildNotesForLifeArea(this.arrangementEntries, lifeAreaId, LifeAreaNoteAdapter.NoteColor.BLUE);

            if (!arrangement.isEmpty())
               notes.add(firstSortedNote(arrangement));

            category.setNotes(notes);
         }

         this.lifeAreaCategoriesLiveData.setValue(this.lifeAreaCategories);
      }
   }

   /**
    * Nulls the loaded plan, the present, consent, client and personal factor lists, and the
    * life-area data after publishing, so the next load does not merge into them. applyLifeAreas
    * starts a fresh category list only when this field is null or empty. The environmental, health
    * and information lists are not reset here; groupJournalEntries reassigns them on each load.
    */
   private void clearLoadedData() {
      this.aboutPlan = null;
      this.presentNotes = null;
      this.presentClientStartNotes = null;
      this.presentFollowUpNotes = null;
      this.clientConsentNotes = null;
      this.clientBackgroundNotes = null;
      this.clientApproachNotes = null;
      this.personalFactorNotes = null;
      this.lifeAreaCategories = null;
      this.assessmentEntries = null;
      this.arrangementEntries = null;
      this.targetEntries = null;
      this.targetFollowUpEntries = null;
      this.needEntries = null;
      this.journalEntries = null;
   }

   /**
    * Tags each note with its information kind and concatenates the lists in the order economy,
    * physical health, legal, background, skipping null or empty lists. The tags are set on the
    * stored note objects themselves.
    */
   private List<BasicJournalNoteData> collectInformationNotes() {
      List<BasicJournalNoteData> informationNotes = new ArrayList<>();

      if (this.economyNotes != null  && !this.economyNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.economyNotes) {
            note.setInformation(BasicJournalNoteData.Information.ECONOMY);
         }

         informationNotes.addAll(this.economyNotes);
      }

      if (this.physicalHealthNotes != null  && !this.physicalHealthNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.physicalHealthNotes) {
            note.setInformation(BasicJournalNoteData.Information.PHYSICAL_HEALTH);
         }

         informationNotes.addAll(this.physicalHealthNotes);
      }

      if (this.legalNotes != null  && !this.legalNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.legalNotes) {
            note.setInformation(BasicJournalNoteData.Information.LEGAL);
         }

         informationNotes.addAll(this.legalNotes);
      }

      if (this.backgroundInformationNotes != null  && !this.backgroundInformationNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.backgroundInformationNotes) {
            note.setInformation(BasicJournalNoteData.Information.BACKGROUND);
         }

         informationNotes.addAll(this.backgroundInformationNotes);
      }

      return informationNotes;
   }

   /**
    * Same pattern as collectInformationNotes, for related factors in the order personal,
    * environmental, health.
    */
   private List<BasicJournalNoteData> collectFactorNotes() {
      List<BasicJournalNoteData> factorNotes = new ArrayList<>();

      if (this.personalFactorNotes != null  && !this.personalFactorNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.personalFactorNotes) {
            note.setRelatedFactor(BasicJournalNoteData.RelatedFactor.PERSONAL);
         }

         factorNotes.addAll(this.personalFactorNotes);
      }

      if (this.environmentalFactorNotes != null  && !this.environmentalFactorNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.environmentalFactorNotes) {
            note.setRelatedFactor(BasicJournalNoteData.RelatedFactor.ENVIROMENTAL);
         }

         factorNotes.addAll(this.environmentalFactorNotes);
      }

      if (this.healthFactorNotes != null  && !this.healthFactorNotes.isEmpty()) {
         for (BasicJournalNoteData note: this.healthFactorNotes) {
            note.setRelatedFactor(BasicJournalNoteData.RelatedFactor.HEALTH);
         }

         factorNotes.addAll(this.healthFactorNotes);
      }

      return factorNotes;
   }

   /**
    * Searches the cached "collegues" collection linearly for the resource with the given id.
    * Returns null when the cache entry is absent or nothing matches. The cast is unchecked, so the
    * cached object must hold ResourceEntity items.
    */
   private ResourceEntity findColleague(int appointedTo) {
      CacheableData cachedData = RequestUtil.getInstance().getCachedData("collegues");

      if (cachedData != null) {
         Collection<ResourceEntity> colleagues = (Collection<ResourceEntity>) (Collection) cachedData.getObject();

         for (ResourceEntity resource: colleagues) {
            if (resource.getResourceID() == appointedTo)
               return resource;
         }
      }

      return null;
   }

   private ApprovalAndSecrecy buildApprovalAndSecrecy() {
      // Uses the text of the consent note with the latest date as the secrecy text and attaches
      // all consent notes. Only a strictly later date replaces the current pick, so among equal
      // dates the first is kept. With no consent notes the text stays unset. clientConsentNotes is
      // set by groupJournalEntries on both journal outcomes.
      ApprovalAndSecrecy approvalAndSecrecy = new ApprovalAndSecrecy();
      BasicJournalNoteData latest = null;

      for (BasicJournalNoteData note: this.clientConsentNotes) {
         if (latest == null)
            latest = note;

         if (latest.getDate().before(note.getDate()))
            latest = note;
      }

      if (latest != null) {
         approvalAndSecrecy.setSecrecyText(latest.getText());
      }

      approvalAndSecrecy.setSecrecyNotes(this.clientConsentNotes);

      return approvalAndSecrecy;
   }

   public LiveData<AboutPlan> getAboutPlanLiveData() {
      return this.aboutPlanLiveData;
   }

   public LiveData<List<BasicJournalNoteData>> getClientNotesLiveData() {
      return this.clientNotesLiveData;
   }

   public LiveData<ApprovalAndSecrecy> getApprovalLiveData() {
      return this.approvalLiveData;
   }

   public LiveData<List<LifeAreaCategory>> getLifeAreaCategoriesLiveData() {
      return this.lifeAreaCategoriesLiveData;
   }

   public LiveData<List<OrderDataNodeDto>> getOrderDataNodesLiveData() {
      return this.orderDataNodesLiveData;
   }

   public LiveData<ParticipationAndApproval> getParticipationLiveData() {
      return this.participationLiveData;
   }

   public LiveData<PlanType> getPlanTypeLiveData() {
      return this.planTypeLiveData;
   }

   private void applyLifeAreas(List<LifeAreaDto> lifeAreas) {
      // Builds categories from life areas, skipping repeats of the same id and plan id key; for
      // example, id 5 and plan 2 give the key "5-2". The title is the search word's code, a space
      // and its name, or just the name when there is no code. Otherwise it is the parent node
      // title, " - " and the order data node title, with an empty parent title when the node has
      // none.
      List<LifeAreaCategory> lifeAreaCategories = new ArrayList<>();
      Set<String> applied = new HashSet<>();

      for (LifeAreaDto lifeArea: lifeAreas) {
         LifeAreaCategory category = new LifeAreaCategory();

         category.setId(lifeArea.getID());
         category.setPlanId(lifeArea.getPlanId());
         category.setOrderDataNodeId(lifeArea.getOrderDataNodeId());

         String existing = category.getId() + "-" + category.getPlanId();

         if (applied.contains(existing)) {
            continue;
         }

         if (lifeArea.getSearchword() != null) {
            String code = lifeArea.getSearchword().getCode();
            String name = lifeArea.getSearchword().getName();

            category.setTitle((code != null ? code + " " : "") + name);
         } else if (lifeArea.getOrderDataNodeId() != null) {
            // Needs the nodes posted through setOrderDataNodes to have reached the LiveData,
            // because findOrderDataNode reads its current value.
            OrderDataNodeDto orderNode = findOrderDataNode(lifeArea.getOrderDataNodeId());
            // Without a matching order node the category keeps no title
            if (orderNode != null) {
               OrderDataNodeDto parentNode;
               if (orderNode.getParentId() != null) {
                  parentNode = findOrderDataNode(orderNode.getParentId());
               }else {
                  parentNode = new OrderDataNodeDto();
                  parentNode.setTitle("");
               }
               category.setTitle(parentNode.getTitle() + " - " + orderNode.getTitle());
            }
         }

         lifeAreaCategories.add(category);
         applied.add(existing);
      }

      // Merging is needed because both the order and the health plan callbacks call this, in
      // whichever order they arrive. New keys are appended to the stored list; when none is held,
      // this batch becomes the stored list.
      if (!lifeAreaCategories.isEmpty()) {
         if (this.lifeAreaCategories != null && !this.lifeAreaCategories.isEmpty()) {
            // The key set is reused and rebuilt from the stored categories, so only keys not
            // already stored are added.
            applied.clear();
            for (LifeAreaCategory stored : this.lifeAreaCategories) {
               applied.add(stored.getId() + "-" + stored.getPlanId());
            }
            for (LifeAreaCategory dto : lifeAreaCategories) {
               String existing = dto.getId() + "-" + dto.getPlanId();

               if (!applied.contains(existing)) {
                  this.lifeAreaCategories.add(dto);
                  applied.add(existing);
               }
            }
         } else {
            this.lifeAreaCategories = lifeAreaCategories;
         }
      }
   }

   private void applyOrderData(OrderDto orderDto) {
      // Fills the plan type, the title, the general target and the order's life areas. aboutPlan
      // and clientBackgroundNotes are created in case this callback arrives before the others;
      // groupJournalEntries reassigns the notes list on every run.
      if (this.aboutPlan == null)
         this.aboutPlan = new AboutPlan();

      if (this.clientBackgroundNotes == null)
         this.clientBackgroundNotes = new ArrayList<>();

      PlanType planType = new PlanType();
      String law = LawHelper.getLawLabel(orderDto.getLawName());

      planType.setLaw(law);

      // Only the first plan's name is used.
      if (orderDto.getPlans() != null && orderDto.getPlans().size() > 0) {
         planType.setPlanName(orderDto.getPlans().get(0).getName());
      }
      this.planTypeLiveData.setValue(planType);

      // The title is the plan type's name and the formatted valid-from date. When the plan type
      // has no name, the title is the law name, the client type name and the date, joined by
      // spaces.
      if (planType.getName() != null)
         this.aboutPlan.setTitle(planType.getName() + " " + CalendarUtil.format2(orderDto.getValidFrom(), CalendarUtil.DateFormat.DATE));
      else
         this.aboutPlan.setTitle(orderDto.getLawName() + " " + orderDto.getClientTypeName() + " " + CalendarUtil.format2(orderDto.getValidFrom(), CalendarUtil.DateFormat.DATE));

      this.aboutPlan.setGeneralTarget(orderDto.getGeneralTarget());
      applyLifeAreas(orderDto.getLifeAreas());
   }

   private OrderDataNodeDto findOrderDataNode(int orderNodeId) {
      // Returns the first node with a matching id, or null. It reads the LiveData's current value,
      // which postValue updates only once the main thread handles it, so the nodes must be set
      // before this runs.
      List<OrderDataNodeDto> orderDataNodes = this.orderDataNodesLiveData.getValue();
      return orderDataNodes.stream().filter(o -> isOrderDataNodeWithId(orderNodeId, o)).findFirst().orElse(null);
   }

   private List<BasicJournalNoteData> buildNotesForLifeArea(List<JournalEntry> entries, int lifeAreaId, LifeAreaNoteAdapter.NoteColor color) {
      // Makes one note per entry whose life area id matches, with no reduction to the latest. The
      // date is the signing date, or the creation date when unsigned. The title is the creator's
      // name, a space and the creator's title; for example, name "N" with no title gives "N ". The
      // first subject binds with set semantics and later subjects append.
      List<BasicJournalNoteData> notes = new ArrayList<>();

      for (JournalEntry entry: entries) {
         if (lifeAreaId == entry.getLifeAreaId()) {
            BasicJournalNoteData note = new BasicJournalNoteData();

            note.setTemplateName(entry.getTemplateName());
            note.setSigned(entry.isSigned());
            note.setDate(entry.getSignedDate() == null ? entry.getCreated() : entry.getSignedDate());
            note.setTitle(entry.getCreatedByName() + " " + (entry.getCreatedByTitle() == null ? "" : entry.getCreatedByTitle()));
            note.setColor(color);

            for (int j = 0; j < entry.getSubjects().size(); j++) {
               bindSubjectData(entry.getSubjects().get(j), note, j > 0);
            }

            notes.add(note);
         }
      }

      return notes;
   }

   private void addSubjectsToNote(List<JournalEntrySubject> subjects, BasicJournalNoteData note) {
      // Always sets the label from the first subject's title, even for search-word or
      // single-question subjects, which bindSubjectData leaves unlabelled when not appending.
      // Later subjects append.
      for (int i = 0; i < subjects.size(); i++) {
         if (i == 0) {
            note.setLabel(subjects.get(i).getTitle());
            bindSubjectData(subjects.get(i), note, false);
         }else {
            bindSubjectData(subjects.get(i), note, true);
         }
      }
   }

   private BasicJournalNoteData firstSortedNote(List<BasicJournalNoteData> notes) {
      // Reorders the caller's list newest first and returns its head. The list must not be empty.
      sortNotesNewestFirst(notes);
      return notes.get(0);
   }

   //
   // Loops through entries, finds and sets both signed and created entry which is the latest from each state
   //
   private Pair<JournalEntry /*created*/, JournalEntry /*signed*/> findLatestEntries(List<JournalEntry> entries) {
      // Keeps a separate latest for each state. signed is the entry with the latest signing date;
      // created is the latest-created among unsigned entries. The first qualifying entry seeds
      // each slot, and later ones replace it only when strictly later. For example, unsigned day
      // 1, signed day 5 and unsigned day 3 give created = the day 3 entry and signed = the day 5
      // entry. An empty list gives two nulls.
      JournalEntry signed = null;
      JournalEntry created = null;

      for (JournalEntry entry: entries) {
         if (signed == null && entry.getSignedDate() != null) {
            signed = entry;
         }

         if (created == null && entry.getSignedDate() == null && entry.getCreated() != null) {
            created = entry;
         }

         if (entry.getSignedDate() != null && entry.getSignedDate().after(signed.getSignedDate())) {
            signed = entry;
         }

         if (entry.getCreated() != null && entry.getSignedDate() == null && entry.getCreated().after(created.getCreated())) {
            created = entry;
         }
      }

      return new Pair<>(created, signed);
   }

   private void bindSubjectData(JournalEntrySubject subject, BasicJournalNoteData note, boolean appendValues) {
      // Dispatches on the subject's data type through handleData. With appendValues false, a date,
      // text or number subject replaces the note's label and value; with true, it appends the
      // subject title to the label and its value to the value. A dynamic search word only appends
      // its title and never touches the value.
      subject.handleData(new IJournalSubjectTypeWithDataHandler() {
         @Override
         public void onDynamicSearchWord(JournalSubjectDataDynamicSearchWord subjectData) {
            if (appendValues) {
               note.appendLabel(subject.getTitle());
            }
         }

         @Override
         public void onSingleQuestion(JournalSubjectDataSingleQuestion subjectData) {
            // An appended subject's title is added first. An index outside the answers, or a
            // missing answer text, is logged and leaves the value unchanged.
            if (appendValues) {
               note.appendLabel(subject.getTitle());
            }
            int selectedIndex = subjectData.getSelectedIndex();
            if (selectedIndex < 0 || selectedIndex >= subjectData.getAnswers().size()) {
               Logger.logErrorMessage("IP handleSingleQuestion: Invalid selected answer index (" + selectedIndex + ").", true);
               return;
            }

            JournalSubjectDataSingleQuestion.Answer answer = subjectData.getAnswers().get(selectedIndex);
            if (answer == null || answer.getText() == null) {
               Logger.logErrorMessage("IP handleSingleQuestion: Selected answer or its text is null.", true);
               return;
            }

            String value = answer.getText();
            if (appendValues) {
               note.appendValue(value);
            } else {
               note.setValue(value);
            }
         }

         @Override
         public void onDate(JournalSubjectDataDate subjectData) {
            if (appendValues) {
               note.appendLabel(subject.getTitle());
               note.appendValue(subjectData.getValue());
            }else {
               note.setLabel(subject.getTitle());
               note.setValue(subjectData.getValue());
            }
         }

         @Override
         public void onText(JournalSubjectDataText subjectData) {
            if (appendValues) {
               note.appendLabel(subject.getTitle());
               note.appendValue(subjectData.getValue());
            }else {
               note.setLabel(subject.getTitle());
               note.setValue(subjectData.getValue());
            }
         }

         @Override
         public void onNumber(JournalSubjectDataNumber subjectData) {
            if (appendValues) {
               note.appendLabel(subject.getTitle());
               note.appendValue(subjectData.getValue());
            }else {
               note.setLabel(subject.getTitle());
               note.setValue(subjectData.getValue());
            }
         }

      });
   }

   private void groupJournalEntries() {
      // Splits journalEntries by template type, treating each ibic- and bbic- prefixed pair alike.
      // Section types are reduced by findLatestEntries and toBasicNotes to at most two notes each.
      // Each note list is reassigned on every call and comes from toBasicNotes, so none of them is
      // null afterwards. journalEntries must be set before this runs.
      final Set<String> processedTemplateTypes = new HashSet<>();

      // Metadata / about the plan
      processedTemplateTypes.add("ibic-present");
      processedTemplateTypes.add("bbic-present");

      this.presentNotes = toBasicNotes(
            findLatestEntries(
                  FPUtils.filter(this.journalEntries, m ->
                        m.getTemplateType() != null && (m.getTemplateType().equals("ibic-present") || m.getTemplateType().equals("bbic-present")))));

      processedTemplateTypes.add("ibic-present-client-start");
      processedTemplateTypes.add("bbic-present-client-start");
      this.presentClientStartNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-present-client-start") || m.getTemplateType().equals("bbic-present-client-start")))));
      processedTemplateTypes.add("ibic-present-client-followup");
      processedTemplateTypes.add("bbic-present-client-followup");
      this.presentFollowUpNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-present-client-followup") || m.getTemplateType().equals("bbic-present-client-followup")))));
      processedTemplateTypes.add("ibic-client-consent");
      processedTemplateTypes.add("bbic-client-consent");
      this.clientConsentNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-client-consent") || m.getTemplateType().equals("bbic-client-consent")))));
      processedTemplateTypes.add("ibic-client-background");
      processedTemplateTypes.add("bbic-client-background");
      this.clientBackgroundNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-client-background") || m.getTemplateType().equals("bbic-client-background")))));

      processedTemplateTypes.add("ibic-client-approach");
      processedTemplateTypes.add("bbic-client-approach");
      this.clientApproachNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-client-approach") || m.getTemplateType().equals("bbic-client-approach")))));

      // Life areas
      processedTemplateTypes.add("ibic-lifearea-assessment");
      processedTemplateTypes.add("bbic-lifearea-assessment");
      // Life-area groups are kept whole rather than reduced, because each category later picks its
      // own newest notes from them.
      this.assessmentEntries = FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-lifearea-assessment") || m.getTemplateType().equals("bbic-lifearea-assessment")));
      processedTemplateTypes.add("ibic-lifearea-arrangement");
      processedTemplateTypes.add("bbic-lifearea-arrangement");
      this.arrangementEntries = FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-lifearea-arrangement") || m.getTemplateType().equals("bbic-lifearea-arrangement")));
      processedTemplateTypes.add("ibic-lifearea-target");
      processedTemplateTypes.add("bbic-lifearea-target");
      this.targetEntries = FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-lifearea-target") || m.getTemplateType().equals("bbic-lifearea-target")));
      processedTemplateTypes.add("ibic-lifearea-target-followup");
      processedTemplateTypes.add("bbic-lifearea-target-followup");
      this.targetFollowUpEntries = FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-lifearea-target-followup") || m.getTemplateType().equals("bbic-lifearea-target-followup")));
      processedTemplateTypes.add("ibic-lifearea-need");
      processedTemplateTypes.add("bbic-lifearea-need");
      this.needEntries = FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-lifearea-need") || m.getTemplateType().equals("bbic-lifearea-need")));

      processedTemplateTypes.add("ibic-personalfactors");
      processedTemplateTypes.add("bbic-personalfactors");
      this.personalFactorNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-personalfactors") || m.getTemplateType().equals("bbic-personalfactors")))));
      processedTemplateTypes.add("ibic-environmentalfactors");
      processedTemplateTypes.add("bbic-environmentalfactors");
      this.environmentalFactorNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-environmentalfactors") || m.getTemplateType().equals("bbic-environmentalfactors")))));
      processedTemplateTypes.add("ibic-healthfactors");
      processedTemplateTypes.add("bbic-healthfactors");
      this.healthFactorNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m ->
            m.getTemplateType() != null && (m.getTemplateType().equals("ibic-healthfactors") || m.getTemplateType().equals("bbic-healthfactors")))));

      // Each of these four single-code template types feeds one list that collectInformationNotes
      // later tags and merges.
      processedTemplateTypes.add("odn8607");
      this.economyNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m -> m.getTemplateType() != null && m.getTemplateType().equals("odn8607"))));

      processedTemplateTypes.add("odn8609");
      this.physicalHealthNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m -> m.getTemplateType() != null && m.getTemplateType().equals("odn8609"))));

      processedTemplateTypes.add("odn8612");
      this.legalNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m -> m.getTemplateType() != null && m.getTemplateType().equals("odn8612"))));

      processedTemplateTypes.add("odn8616");
      this.backgroundInformationNotes = toBasicNotes(findLatestEntries(FPUtils.filter(this.journalEntries, m -> m.getTemplateType() != null && m.getTemplateType().equals("odn8616"))));
   }

   /**
    * titleLiveData uses postValue, so this may run off the main thread. The remaining aboutPlan
    * fields are filled inside the cache callback, which can run after this method returns; it
    * counts as a pending request, so the plan is published only after it.
    */
   private void loadHealthPlanInfo(HealthPlanDto healthPlan) {
      // aboutPlan may already exist from applyOrderData; the two methods fill different fields of
      // it.
      if (this.aboutPlan == null)
         this.aboutPlan = new AboutPlan();

      this.titleLiveData.postValue(healthPlan.getTemplateTypeName());

      // This increment happens before the loadHealthPlan success callback decrements its own
      // count, so the counter cannot reach zero while this cache lookup is outstanding.
      pendingRequests++;
      RequestUtil.getInstance().requestCachedData(false, new OnRequestListener() {
         @Override
         public void onRequestResult(int requestID, int resultCode, Bundle bundle) {
            CacheableData cachedData = null;

            if (bundle != null)
               cachedData = (CacheableData) bundle.getSerializable("cached_data");

            // The responsible name is chosen in this order: a non-blank follow-up name from the
            // plan; else the colleague matching the follow-up id, shown as first name, last name
            // and signature; else, when that id is the logged-in user, the user's name with any
            // profession in parentheses, as "First Last  (Profession)" with two spaces.
            if (healthPlan.getFollowUpByName() != null && !healthPlan.getFollowUpByName().trim().isEmpty()) {
               aboutPlan.setResponsibleName(healthPlan.getFollowUpByName());
            }
            else if (healthPlan.getFollowUpBy() != null) {
               // The cached object must be an EntityCollection of ResourceStatusEntity. A match by
               // id is then resolved to the full record through findColleague, which reads a
               // different cache entry.
               EntityCollection colleagues = (EntityCollection) cachedData.getObject();
               for (Object item: colleagues) {
                  ResourceStatusEntity colleague = (ResourceStatusEntity) item;
                  if (colleague.getResourceID() == healthPlan.getFollowUpBy()) {
                     responsibleResource = findColleague(colleague.getResourceID());
                     if (responsibleResource != null)
                        aboutPlan.setResponsibleName(responsibleResource.getFirstName() + " " + responsibleResource.getLastName() + " " + responsibleResource.getSignature());
                  }
               }

               int loggedInUserId = MainApp.getInstance().getCurrentUser().getID();
               int assignedIdForPlan = healthPlan.getFollowUpBy();

               // The current-user fallback applies only when no colleague record was found.
               if (responsibleResource == null && loggedInUserId == assignedIdForPlan) {
                  UserEntity responsibleUser = MainApp.getInstance().getCurrentUser();
                  responsibleUser.getGroupList();

                  String userName = Utils.concatToString(responsibleUser.getFirstName(), " ", responsibleUser.getLastName());

                  if (!Utils.isBlank(responsibleUser.getProfession())) {
                     userName = Utils.concatToString(userName, "  (", responsibleUser.getProfession(), ")");
                  }

                  aboutPlan.setResponsibleName(userName);
               }
            }
            else {
               // With no follow-up id at all, uses responsibleResource as left by an earlier call,
               // or the no-responsible text when that field is null.
               aboutPlan.setResponsibleName(responsibleResource == null ? getStringById(R.string.no_responsible_person_found) : responsibleResource.getFirstName() + " " + responsibleResource.getLastName() + " " + responsibleResource.getSignature());
            }

            aboutPlan.setCreated(CalendarUtil.format2(healthPlan.getCreated(), CalendarUtil.DateFormat.DATE));
            // Missing established, follow-up and last-updated dates are shown as fixed resource
            // texts instead of formatted dates.
            aboutPlan.setEstablished(healthPlan.getEstablished() == null ? getStringById(R.string.plan_not_established) : CalendarUtil.format2(healthPlan.getEstablished(), CalendarUtil.DateFormat.DATE));
            aboutPlan.setFollowUp(healthPlan.getFollowUp() == null ? getStringById(R.string.no_followup_planned) : CalendarUtil.format2(healthPlan.getFollowUp(), CalendarUtil.DateFormat.DATE));
            aboutPlan.setLastUpdated(healthPlan.getLastUpdated() == null ? getStringById(R.string.no_previous_followup) : CalendarUtil.format2(healthPlan.getLastUpdated(), CalendarUtil.DateFormat.DATE));

            if (healthPlan.getLifeAreas() != null) {
               // The health plan's life areas merge into the categories from the order rather than
               // replacing them.
               applyLifeAreas(healthPlan.getLifeAreas());
            }

            // Counting down and publishing come last, so aboutPlan is complete when it is
            // published.
            pendingRequests--;
            publishIfLoaded();
         }
      });
   }

   /**
    * Predicate used by findOrderDataNode's stream filter.
    */
   public static boolean isOrderDataNodeWithId(int searchId, OrderDataNodeDto dto) {
      return dto.getID() == searchId;
   }

   public void setOrderDataNodes(List<OrderDataNodeDto> orderDataNode) {
      // postValue delivers on the main thread later, so findOrderDataNode sees these nodes only
      // after that delivery.
      this.orderDataNodesLiveData.postValue(orderDataNode);
   }

   private void markNotesVisible(List<BasicJournalNoteData> targetsFollowUp) {
      // Marks each note visible in place.
      for (BasicJournalNoteData data: targetsFollowUp) {
         data.setVisible(true);
      }
   }

   public int getHealthPlanId() {
      return this.healthPlanId;
   }

   public int getOrderId() {
      return this.orderId;
   }

   private String getStringById(int id) {
      // Resolves through the application context, so it works from callbacks without an activity.
      return this.getApplication().getApplicationContext().getResources().getString(id);
   }

   public void loadPlanData(int healthPlanId, boolean checkIfCloned) {
      // 4 counts the order, health plan, template and journal entry callbacks; the template
      // request is chained after the health plan. Categories are reset to an empty list so
      // observers drop those of an earlier plan. checkIfCloned is passed unchanged to every
      // request.
      this.pendingRequests = 4;
      this.lifeAreaCategoriesLiveData.setValue(new ArrayList<>());

      JAsyncRequestUtil.getInstance().loadOrder(healthPlanId, checkIfCloned, new OnGenericCompleteListener<OrderDto>() {
         @Override
         public void onError() {
            // Errors count down without publishing, so publishing waits for a success callback
            // that brings the counter to zero.
            pendingRequests--;
         }

         @Override
         public void onSuccess(OrderDto orderDto) {
            applyOrderData(orderDto);
            pendingRequests--;
            publishIfLoaded();
         }
      });

      JAsyncRequestUtil.getInstance().loadHealthPlan(healthPlanId, checkIfCloned, new OnGenericCompleteListener<HealthPlanDto>() {
         @Override
         public void onError() {
            pendingRequests--;
         }

         @Override
         public void onSuccess(HealthPlanDto dto) {
            // Runs before the decrement so that its extra cache-lookup count is in place first.
            loadHealthPlanInfo(dto);

            pendingRequests--;
            // The template result is not used; its callback only counts down and may publish.
            JAsyncRequestUtil.getInstance().loadTemplate(dto.getTemplateId(), checkIfCloned, new OnGenericCompleteListener<TemplateDto>() {
               @Override
               public void onError() {
                  pendingRequests--;
               }

               @Override
               public void onSuccess(TemplateDto templateDto) {
                  pendingRequests--;
                  publishIfLoaded();
               }
            });

            // Publishes if every other part has already arrived; normally the template callback is
            // still due at this point.
            publishIfLoaded();
         }
      });

      JAsyncRequestUtil.getInstance().loadJournalEntries(healthPlanId, checkIfCloned, new OnJournalEntriesCompleteListener() {
         @Override
         public void onFailure() {
            // Failure substitutes an empty list, so groupJournalEntries still leaves empty,
            // non-null note lists for publishing; this path does not publish.
            ImplementationPlanViewModel.this.journalEntries = new ArrayList<>();
            groupJournalEntries();
            pendingRequests--;
         }

         @Override
         public void onComplete(List<JournalEntry> journalEntries) {
            ImplementationPlanViewModel.this.journalEntries = journalEntries;
            // Decrementing before grouping is harmless because publishIfLoaded runs only after
            // groupJournalEntries.
            pendingRequests--;
            groupJournalEntries();
            publishIfLoaded();
         }
      });
   }

   /**
    * authorStatus, authorName and authorDate are held only for callers; nothing in this class
    * reads them.
    */
   public String getAuthorStatus() {
      return this.authorStatus;
   }

   public void setAuthorStatus(String authorStatus) {
      this.authorStatus = authorStatus;
   }

   public LiveData<String> getTitleLiveData() {
      return this.titleLiveData;
   }

   public void setAuthorName(String authorName) {
      this.authorName = authorName;
   }

   public String getAuthorName() {
      return authorName;
   }

   public void setAuthorDate(String authorDate) {
      this.authorDate = authorDate;
   }

   public String getAuthorDate() {
      return authorDate;
   }

   public LiveData<List<BasicJournalNoteData>> getPresentNotesLiveData() {
      return this.presentNotesLiveData;
   }

   public LiveData<List<BasicJournalNoteData>> getFactorNotesLiveData() {
      return this.factorNotesLiveData;
   }

   public void setHealthPlanId(int healthPlanId) {
      this.healthPlanId = healthPlanId;
   }

   public LiveData<List<BasicJournalNoteData>> getInformationNotesLiveData() {
      return this.informationNotesLiveData;
   }

   public void setOrderId(int orderId) {
      this.orderId = orderId;
   }
}
