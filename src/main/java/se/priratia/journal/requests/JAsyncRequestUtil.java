/*
 * Turns RequestUtil's server reads into journal view models. Each public method gives RequestUtil
 * a callback. That callback takes the CacheableData stored under "cached_data" in the result
 * Bundle, and deliver or deliverOne maps it and posts to the listener through mainHandler, so
 * listeners run on the main thread whichever thread RequestUtil answers on. A null Bundle, missing
 * data or data of the wrong shape goes to the failure callback instead. getJournalEntries also
 * merges notes still stored on the device, and fetchJournalNoteTypes sends one search-word request
 * per subject and joins them before answering.
 */
package se.priratia.journal.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.interfaces.IEntity;
import com.google.gson.Gson;

import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.entities.CreateNoteDto;
import se.priratia.journal.entities.HealthPlanDto;
import se.priratia.journal.entities.NoteViewDto;
import se.priratia.journal.entities.OrderDto;
import se.priratia.journal.entities.PhraseTextDto;
import se.priratia.journal.entities.SearchWordDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.journal.entities.TemplateSubjectDto;
import se.priratia.journal.interfaces.JAsyncRequests;
import se.priratia.journal.listeners.OnGenericCompleteListener;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnJournalTypesCompleteListener;
import se.priratia.journal.listeners.OnMutualGroupsCompleteListener;
import se.priratia.journal.listeners.OnPhraseTextsCompleteListener;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.journal.viewmodel.PhraseText;
import se.priratia.journal.storage.room.JournalEntryRow;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.JSONUtil;

/**
 * The journal's reads: it asks RequestUtil for the server's DTOs and hands the journal's view
 * models to the listener, on the main thread. A failed request reaches onFailure.
 */
public class JAsyncRequestUtil implements JAsyncRequests {

    /**
     * A lazily created singleton. getInstance is synchronized, so two threads calling it at once
     * never create two instances.
     */
    private static JAsyncRequestUtil instance;

    /**
     * Bound to the main looper. Every listener call in this class is posted through it, including
     * the failures.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized JAsyncRequestUtil getInstance() {
        if (instance == null)
            instance = new JAsyncRequestUtil();
        return instance;
    }

    /**
     * Maps one entity of an EntityCollection to the target type. The casts in the lambdas throw
     * ClassCastException if the collection holds any other DTO type.
     */
    private interface Mapper<T> {
        T map(IEntity dto);
    }

    /**
     * The user's unsigned journal notes, of all clients.
     */
    public void requestJournalEntries(boolean forceRefresh, OnJournalEntriesCompleteListener listener) {
        // forceRefresh is passed straight through, and each NoteViewDto becomes a JournalEntry.
        RequestUtil.getInstance().getUnsignedJournalNotes(forceRefresh, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The journal notes of the client; cacheOnly takes cached notes when there are any.
     */
    public void getJournalEntries(Context context, boolean cacheOnly, ClientEntity client, OnJournalEntriesCompleteListener listener) {
        // !cacheOnly becomes the refresh flag, so cacheOnly true asks RequestUtil not to force a
        // refresh. On success the list goes through withOfflineEntries, which appends the
        // device-only notes before calling the listener. A failure skips them and reports
        // onFailure alone.
        RequestUtil.getInstance().getJournalNotes(client, !cacheOnly, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), list -> withOfflineEntries(context, client, list, listener), listener::onFailure));
    }

    /**
     * Adds the client's notes that are only on the device (not sent yet, or waiting for a retry):
     * pending (editable), pinned when they wait for the user's retry.
     */
    private void withOfflineEntries(Context context, ClientEntity client, List<JournalEntry> list, OnJournalEntriesCompleteListener listener) {
        // A new single-thread executor per call keeps the database read off the main thread, where
        // deliver's completion arrives. The list was built fresh by deliver and is changed only
        // here until it is posted back.
        Executors.newSingleThreadExecutor().execute(() -> {
            Gson gson = JSONUtil.getInstance().getGson();
            for (JournalEntryRow row : JWorkRequestUtil.getOfflineEntries(context, client.getID())) {
                // Each row stores the note view and the queued request as JSON. The view becomes
                // the entry, and the request is attached so the entry carries what will be sent.
                JournalEntry entry = new JournalEntry(gson.fromJson(row.view, NoteViewDto.class));
                // row.uuid must be a valid UUID string, because UUID.fromString throws
                // IllegalArgumentException otherwise.
                entry.setUuid(UUID.fromString(row.uuid));
                entry.setCreateNoteDto(gson.fromJson(row.note, CreateNoteDto.class));
                // Every offline entry is made editable. row.retry decides pinning and row.signed
                // the signed state.
                entry.setEditable(true);
                entry.setPinned(row.retry);
                entry.setSigned(row.signed);
                // Offline entries are appended after the server's notes, in the order
                // getOfflineEntries returns them.
                list.add(entry);
            }
            // Posted back so that onComplete runs on the main thread, like every other completion
            // here.
            mainHandler.post(() -> listener.onComplete(list));
        });
    }

    /**
     * The note templates of the client's journals. Their search words are not part of this list.
     */
    public void getJournalNoteTypes(ClientEntity client, OnJournalNoteTypesCompleteListener listener) {
        // An empty map is passed for the search words, so no search-word request is made for this
        // list.
        RequestUtil.getInstance().getJournalNoteTemplates(client, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalNoteType((TemplateDto) dto, new HashMap<>()), listener::onComplete, listener::onFailure));
    }

    /**
     * The note templates of the client's journals with the search words of each subject, for
     * writing a note.
     */
    public void fetchJournalNoteTypes(ClientEntity client, OnJournalNoteTypesCompleteListener listener) {
        // The logic runs inside RequestUtil's callback, and nothing reaches the listener until the
        // search words have been gathered as well.
        RequestUtil.getInstance().getJournalNoteTemplates(client, (requestCode, responseCode, result) -> {
            // Same checks as deliver, written out here because the templates are needed as
            // TemplateDto, and their subject ids must be collected, before any mapping.
            CacheableData data = result != null ? (CacheableData) result.getSerializable("cached_data") : null;
            if (data == null || !(data.getObject() instanceof EntityCollection)) {
                mainHandler.post(listener::onFailure);
                return;
            }

            List<TemplateDto> templates = new ArrayList<>();
            List<Integer> subjectIds = new ArrayList<>();
            // One pass keeps every template and gathers the subject ids of it and of all its
            // children.
            for (IEntity dto : (EntityCollection) data.getObject()) {
                templates.add((TemplateDto) dto);
                collectSubjectIds((TemplateDto) dto, subjectIds);
            }

            // Keyed by subject id and filled by the search-word completions. Those completions are
            // posted to the main thread by deliver, so every put and the read in done happen on
            // that one thread.
            Map<Integer, List<SearchWordDto>> searchWords = new HashMap<>();
            // Built here but run only once every subject's words have arrived, or directly on the
            // main thread when there are no subjects.
            Runnable done = () -> {
                List<JournalNoteType> list = new ArrayList<>();
                for (TemplateDto template : templates)
                    list.add(new JournalNoteType(template, searchWords));
                listener.onComplete(list);
            };
            // No subjects means no search-word requests: the templates are delivered at once with
            // the empty map.
            if (subjectIds.isEmpty()) {
                mainHandler.post(done);
                return;
            }

            // Counts the outstanding requests. With three subject ids it starts at 3, and the
            // third success brings it to 0 and runs done exactly once.
            AtomicInteger pending = new AtomicInteger(subjectIds.size());
            for (int subjectId : subjectIds) {
                RequestUtil.getInstance().getJournalSearchWords(subjectId, (code, response, words) ->
                        deliver(words, dto -> (SearchWordDto) dto, list -> {
                            // Stored before the decrement, so the map is complete when the last
                            // success runs done.
                            searchWords.put(subjectId, list);
                            if (pending.decrementAndGet() == 0)
                                done.run();
                        }, () -> {
                            // The first failure sets the counter to -1 and reports onFailure.
                            // Later failures see -1 and stay silent, and later successes decrement
                            // to -2 and below, never 0, so done never runs after a failure. For
                            // example, with 3 pending and two successes the counter is at 1, a
                            // failure then reads 1 and reports.
                            if (pending.getAndSet(-1) > 0)
                                listener.onFailure();
                        }));
            }
        });
    }

    /**
     * Depth-first over the template tree. The contains check keeps each id once, so a subject
     * shared by two templates or by a parent and child leads to one request.
     */
    private static void collectSubjectIds(TemplateDto template, List<Integer> subjectIds) {
        if (template.getSubjects() != null) {
            for (TemplateSubjectDto subject : template.getSubjects()) {
                if (!subjectIds.contains(subject.getID()))
                    subjectIds.add(subject.getID());
            }
        }
        if (template.getChildren() != null) {
            for (TemplateDto child : template.getChildren())
                collectSubjectIds(child, subjectIds);
        }
    }

    /**
     * The phrase texts of the group.
     */
    public void fetchPhraseTexts(int groupId, OnPhraseTextsCompleteListener listener) {
        // Phrase texts are mapped to PhraseText, and a failure reaches the listener's onError.
        RequestUtil.getInstance().getPhraseTexts(groupId, (requestCode, responseCode, result) ->
                deliver(result, dto -> new PhraseText((PhraseTextDto) dto), listener::onComplete, listener::onError));
    }

    public void getJournalTypes(ClientEntity client, OnJournalTypesCompleteListener listener) {
        RequestUtil.getInstance().getJournalTypes(client, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalType((ClientTypeFlatDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The groups the user shares with the client.
     */
    public void getMutualGroups(ClientEntity client, OnMutualGroupsCompleteListener listener) {
        RequestUtil.getInstance().getMutualGroups(client, (requestCode, responseCode, result) ->
                deliver(result, dto -> new MutualGroup((GroupDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The notes written in a health plan.
     */
    public void getHealthPlanEntries(int healthPlanId, boolean forceRefresh, OnJournalEntriesCompleteListener listener) {
        // Plan notes come from getPlanNotes, and here the caller chooses whether to force a
        // refresh.
        RequestUtil.getInstance().getPlanNotes(healthPlanId, forceRefresh, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The notes written in an implementation plan, fetched anew.
     */
    public void loadJournalEntries(int planId, boolean checkIfCloned, OnJournalEntriesCompleteListener listener) {
        // Always passes true as the refresh flag, unlike getHealthPlanEntries.
        RequestUtil.getInstance().getPlanNotes(planId, true, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The order (assignment) of a plan.
     */
    public void loadOrder(int planId, boolean checkIfCloned, OnGenericCompleteListener<OrderDto> listener) {
        // checkIfCloned is passed through to RequestUtil, and the single OrderDto goes through
        // deliverOne.
        RequestUtil.getInstance().getPlanOrder(planId, checkIfCloned, (requestCode, responseCode, result) ->
                deliverOne(result, OrderDto.class, listener));
    }

    public void loadHealthPlan(int planId, boolean checkIfCloned, OnGenericCompleteListener<HealthPlanDto> listener) {
        // Same single-object path as loadOrder, expecting a HealthPlanDto.
        RequestUtil.getInstance().getHealthPlan(planId, checkIfCloned, (requestCode, responseCode, result) ->
                deliverOne(result, HealthPlanDto.class, listener));
    }

    public void loadTemplate(int templateId, boolean checkIfCloned, OnGenericCompleteListener<TemplateDto> listener) {
        // Fetched by template id and delivered as one TemplateDto.
        RequestUtil.getInstance().getPlanTemplate(templateId, (requestCode, responseCode, result) ->
                deliverOne(result, TemplateDto.class, listener));
    }

    /**
     * isInstance is false for null, so a missing object and an object of another class both end in
     * onError. For example, asking for OrderDto.class when the cache holds an EntityCollection
     * reports onError.
     */
    private <T> void deliverOne(Bundle result, Class<T> type, OnGenericCompleteListener<T> listener) {
        CacheableData data = result != null ? (CacheableData) result.getSerializable("cached_data") : null;
        if (data == null || !type.isInstance(data.getObject())) {
            mainHandler.post(listener::onError);
            return;
        }

        T object = type.cast(data.getObject());
        mainHandler.post(() -> listener.onSuccess(object));
    }

    /**
     * A list callback type, so a listener's onComplete and the local lambdas can both be passed to
     * deliver.
     */
    private interface Completion<T> {
        void onComplete(List<T> list);
    }

    /**
     * The shared path for list reads. instanceof is false for null, so a missing object fails like
     * a wrong one, while an empty collection still succeeds with an empty list. The mapping runs
     * on the calling thread, and only the completion or the failure is posted to the main thread.
     */
    private <T> void deliver(Bundle result, Mapper<T> mapper, Completion<T> onComplete, Runnable onFailure) {
        CacheableData data = result != null ? (CacheableData) result.getSerializable("cached_data") : null;
        if (data == null || !(data.getObject() instanceof EntityCollection)) {
            mainHandler.post(onFailure);
            return;
        }

        List<T> list = new ArrayList<>();
        for (IEntity dto : (EntityCollection) data.getObject())
            list.add(mapper.map(dto));
        mainHandler.post(() -> onComplete.onComplete(list));
    }
}
