/*
 * Sends the journal's writes (create, sign, update, delete, flag, cross out) as JournalNoteWorker
 * jobs through WorkManagerUtils, and reports each outcome to the caller's listener on the main
 * thread through mainHandler. Creating and signing both go through sendNote. It derives one UUID
 * per note and checks WorkManager for earlier sends tagged with it. It keeps a JournalEntryDao row
 * while the send is queued or has failed. All store access runs on the single storeExecutor
 * thread, so the lookup, insert, delete and retry changes for a note happen in the order they were
 * submitted. Update, delete, flag and cross out keep no row and do no such check; every successful
 * write marks the journal dirty in RequestUtil.
 */
package se.priratia.journal.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.UserEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.entities.CreateNoteDto;
import se.priratia.journal.entities.CreateNoteSubjectDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.journal.entities.TemplateSubjectDto;
import se.priratia.journal.interfaces.JWorkRequests;
import se.priratia.journal.listeners.OnCreateJournalNoteListener;
import se.priratia.journal.listeners.OnCrossOutJournalNoteListener;
import se.priratia.journal.listeners.OnDeleteJournalNoteListener;
import se.priratia.journal.listeners.OnNoteFlaggedListener;
import se.priratia.journal.listeners.OnSignJournalNoteListener;
import se.priratia.journal.storage.room.JournalEntriesDatabase;
import se.priratia.journal.storage.room.JournalEntryDao;
import se.priratia.journal.storage.room.JournalEntryRow;
import se.priratia.journal.utils.JournalCacheUtil;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.logging.Logger;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.WorkManagerUtils;

/**
 * The journal's writes, run as background work (JournalNoteWorker). A new note that cannot be
 * sent (no network) is kept in the device's store of offline notes (JournalEntriesDatabase) under
 * the UUID its send is tracked by, and shown in the list with a retry button until it reaches the
 * server; sending the same note again uses that UUID.
 */
public class JWorkRequestUtil implements JWorkRequests {

    /**
     * Created lazily by getInstance; the method is synchronized so two threads cannot each build
     * an instance with its own executor and LiveData.
     */
    private static JWorkRequestUtil instance;

    /**
     * Every listener callback is posted here, so listeners always run on the main thread whichever
     * thread WorkManagerUtils or storeExecutor reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Room work must stay off the main thread, and one thread keeps the store calls for a note in
     * submission order.
     */
    private final ExecutorService storeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set with postValue from storeExecutor; LiveData keeps only the latest value, so an observer
     * may see only the last of several notes sent in quick succession.
     */
    private final MutableLiveData<UUID> sentNotes = new MutableLiveData<>();

    public static synchronized JWorkRequestUtil getInstance() {
        if (instance == null)
            instance = new JWorkRequestUtil();
        return instance;
    }

    /**
     * The latest note that reached the server from the device.
     */
    public LiveData<UUID> getSentNotes() {
        return sentNotes;
    }

    /**
     * Maps sendNote's three outcomes onto the create or sign callbacks of the caller's listener,
     * so one send path serves both.
     */
    private interface NoteOutcome {
        void completed(UUID uuid);

        void deleteRequested(UUID uuid);

        void retry(UUID uuid);
    }

    public void createNote(CreateNoteDto note, OnCreateJournalNoteListener listener) {
        sendNote(note, false, new NoteOutcome() {
            public void completed(UUID uuid) { listener.onCreateCompleted(uuid); }
            public void deleteRequested(UUID uuid) { listener.onCreateDeleteRequested(uuid); }
            public void retry(UUID uuid) { listener.onCreateRetry(uuid); }
        });
    }

    /**
     * sign is true here, so the path gets "/signed" and the offline view gets a Signed date.
     */
    public void signNote(CreateNoteDto note, OnSignJournalNoteListener listener) {
        sendNote(note, true, new NoteOutcome() {
            public void completed(UUID uuid) { listener.onSignCompleted(uuid); }
            public void deleteRequested(UUID uuid) { listener.onSignDeleteRequested(uuid); }
            public void retry(UUID uuid) { listener.onSignRetry(uuid); }
        });
    }

    /**
     * Saves the edits of an unsigned note, signing it when sign is true.
     */
    public void updateNote(int noteId, CreateNoteDto note, boolean sign, OnSignJournalNoteListener listener) {
        String body = gson().toJson(note);
        // For example, noteId 42 with sign true gives the path "journal/notes/42/signed". There is
        // no tag and no store row, so a failed update is not kept on the device.
        run(new JournalNoteWorker("PUT", "journal/notes/" + noteId + (sign ? "/signed" : ""), body), new WorkCompletionListener() {
            public void onEnqueued(UUID uuid) { }
            public void onSucceeded(Data data, UUID uuid) {
                RequestUtil.getInstance().markJournalDirty();
                mainHandler.post(() -> listener.onSignCompleted(uuid));
            }
            // No tracked UUID exists for an update, so the listener receives null and must accept
            // it.
            public void onFailed(Data data) { mainHandler.post(() -> listener.onSignDeleteRequested(null)); }
        });
    }

    public void deleteNote(int noteId, OnDeleteJournalNoteListener listener) {
        // No body and no error callback, so a failed delete reports nothing to the listener.
        run(new JournalNoteWorker("DELETE", "journal/notes/" + noteId, null), succeeded(listener::onNoteDeleted, null));
    }

    public void flagNote(int noteId, int groupId, boolean flagged, OnNoteFlaggedListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("GroupId", groupId);
        body.addProperty("Flagged", flagged);
        run(new JournalNoteWorker("PUT", "journal/notes/" + noteId + "/flag", body.toString()), succeeded(listener::onFlagSuccess, listener::onFlagError));
    }

    public void crossOutNote(int noteId, String reason, OnCrossOutJournalNoteListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("Reason", reason);
        run(new JournalNoteWorker("PUT", "journal/notes/" + noteId + "/crossout", body.toString()), succeeded(listener::onNoteCrossedOut, null));
    }

    /**
     * Builds the completion listener shared by delete, flag and cross out. Success marks the
     * journal dirty before the callback is posted. When onError is null, failures are silent.
     */
    private WorkCompletionListener succeeded(Runnable onSuccess, Runnable onError) {
        return new WorkCompletionListener() {
            public void onEnqueued(UUID uuid) { }

            public void onSucceeded(Data data, UUID uuid) {
                RequestUtil.getInstance().markJournalDirty();
                mainHandler.post(onSuccess);
            }

            public void onFailed(Data data) {
                if (onError != null)
                    mainHandler.post(onError);
            }
        };
    }

    private void run(JournalNoteWorker worker, WorkCompletionListener listener) {
        WorkManagerUtils.runWorker(worker, listener);
    }

    /**
     * The same configured Gson serializes the note both for sending and for the findByNote lookup,
     * so a note sent again matches its stored JSON string.
     */
    private static Gson gson() {
        return JSONUtil.getInstance().getGsonWithExclusions();
    }

    /**
     * Goes through the database singleton on each call; it is called only from storeExecutor tasks
     * here, because Room rejects main-thread queries.
     */
    private static JournalEntryDao store() {
        return JournalEntriesDatabase.getInstance(MainApp.getInstance()).getJournalEntryDao();
    }

    /**
     * Sends the note: the server's answer completes it, a refused one (4xx) asks for it to be
     * dropped; without network it is queued (sent once the network is back) and kept in the store,
     * shown with a retry that sends it again unless its queued send still waits.
     */
    private void sendNote(CreateNoteDto note, boolean sign, NoteOutcome outcome) {
        // The body and the offline view are built on the caller's thread before the hop, so the
        // view's Created and Signed times are the moment of the call.
        String body = gson().toJson(note);
        String view = offlineView(note, sign);
        storeExecutor.execute(() -> {
            // An exact match on the stored note JSON gives back the UUID the earlier send was
            // tracked by.
            JournalEntryRow known = store().findByNote(body);
            String path = "client/" + note.getClientId() + "/journal/notes" + (sign ? "/signed" : "");
            // Without a row, a name-based UUID of the path plus the body gives the same UUID for
            // the same note at the same path. Creating and signing the same note differ by
            // "/signed", so they get different UUIDs.
            UUID uuid = known != null ? UUID.fromString(known.uuid) : UUID.nameUUIDFromBytes((path + body).getBytes(StandardCharsets.UTF_8));

            // sendsOf blocks on WorkManager, which is one reason this runs on storeExecutor.
            List<WorkInfo> sends = sendsOf(uuid);
            // If an earlier send produced output that WorkManagerUtils.isCompleted accepts, the
            // note is reported completed and nothing is sent again.
            if (sends.stream().anyMatch(info -> WorkManagerUtils.isCompleted(info.getOutputData()))) {
                mainHandler.post(() -> outcome.completed(uuid));
                return;
            }
            // If a send for this UUID is still enqueued, blocked or running, the user sees the
            // retry state again and no second send is queued.
            if (sends.stream().anyMatch(info -> !info.getState().isFinished())) {
                mainHandler.post(() -> outcome.retry(uuid));
                return;
            }

            // The worker is tagged with the note's UUID, which is what sendsOf searches by on a
            // later attempt. The run call itself is posted to the main thread.
            mainHandler.post(() -> run(new JournalNoteWorker("POST", path, body).withTag(uuid.toString()), new WorkCompletionListener() {
                public void onEnqueued(UUID workId) {
                    // Queued, for example with no network: the row is stored so the list can show
                    // the note before the server has it. REPLACE overwrites an earlier row with
                    // the same UUID.
                    storeExecutor.execute(() -> {
                        JournalEntryRow row = new JournalEntryRow();
                        row.uuid = uuid.toString();
                        row.note = body;
                        row.view = view;
                        row.clientId = note.getClientId();
                        row.signed = sign;
                        row.retry = true;
                        store().insert(row);
                        RequestUtil.getInstance().markJournalDirty();
                        mainHandler.post(() -> outcome.retry(uuid));
                    });
                }

                public void onSucceeded(Data data, UUID workId) {
                    // The server has the note, so the device copy is dropped and the UUID is
                    // published to sentNotes.
                    storeExecutor.execute(() -> {
                        store().delete(uuid.toString());
                        RequestUtil.getInstance().markJournalDirty();
                        sentNotes.postValue(uuid);
                        mainHandler.post(() -> outcome.completed(uuid));
                    });
                }

                public void onFailed(Data data) {
                    // A missing result gives -1. For example, 400 or 409 drops the row and asks
                    // the caller to drop the note, while 500 or -1 keeps the row marked for retry.
                    // If no row exists yet, setRetry changes nothing and only the retry callback
                    // fires.
                    int code = data == null ? -1 : WorkManagerUtils.getResponseCode(data);
                    storeExecutor.execute(() -> {
                        if (code >= 400 && code < 500) {
                            store().delete(uuid.toString());
                            mainHandler.post(() -> outcome.deleteRequested(uuid));
                        } else {
                            store().setRetry(uuid.toString(), true);
                            mainHandler.post(() -> outcome.retry(uuid));
                        }
                    });
                }
            }));
        });
    }

    /**
     * The queued sends of the note (its UUID the tag): a retry of a note that has reached the
     * server, or whose queued send still waits, sends nothing.
     */
    private static List<WorkInfo> sendsOf(UUID uuid) {
        // get() blocks until WorkManager answers. On an error, the empty list makes sendNote treat
        // the note as never sent and send it again.
        try {
            return WorkManagerUtils.getWorkManager().getWorkInfosByTag(uuid.toString()).get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.logWithReporting("JWorkRequestUtil", e, false, true);
            return Collections.emptyList();
        }
    }

    /**
     * The note as the list shows it while it is only on the device (NoteViewDto JSON, no server
     * id yet): subject names from the cached note templates, the user as author.
     */
    private String offlineView(CreateNoteDto note, boolean sign) {
        // ID 0 marks a note with no server id yet.
        Gson gson = gson();
        JsonObject view = new JsonObject();
        view.addProperty("ID", 0);
        view.addProperty("ClientId", note.getClientId());
        view.addProperty("GroupId", note.getGroupId());
        view.addProperty("TemplateId", note.getTemplateId());
        // When the journal is not cached, TypeId and LawName are left out of the view.
        JournalType journal = JournalCacheUtil.getJournalType(note.getClientTypeId());
        if (journal != null) {
            view.addProperty("TypeId", journal.getTypeId());
            view.addProperty("LawName", journal.getLaw().name());
        }
        view.addProperty("GroupName", JournalCacheUtil.getGroupName(note.getGroupId()));
        // A note without an Occurred time shows the current time.
        view.add("Occurred", gson.toJsonTree(note.getOccurred() == null ? new Date() : note.getOccurred()));
        view.add("Created", gson.toJsonTree(new Date()));
        if (sign)
            view.add("Signed", gson.toJsonTree(new Date()));
        // Without a current user, the author fields are absent.
        UserEntity user = MainApp.getInstance().getCurrentUser();
        if (user != null) {
            view.addProperty("CreatedByName", user.getFirstName() + " " + user.getLastName());
            view.addProperty("CreatedByTitle", user.getProfession());
        }

        // When the template is not cached, there is no TemplateName, and every subject row gets an
        // empty Subject with no Title or Type.
        TemplateDto template = findTemplate(note.getClientId(), note.getTemplateId());
        if (template != null)
            view.addProperty("TemplateName", template.getName());
        JsonArray data = new JsonArray();
        if (note.getSubjects() != null) {
            for (CreateNoteSubjectDto subject : note.getSubjects()) {
                TemplateSubjectDto templateSubject = findSubject(template, subject.getTemplateSubjectId());
                JsonObject row = new JsonObject();
                row.addProperty("Data", subject.getData());
                // Offline rows never carry search words.
                row.add("SearchWords", new JsonArray());
                if (templateSubject != null) {
                    row.addProperty("Title", templateSubject.getSubject().getName());
                    row.addProperty("Type", templateSubject.getSubject().getType());
                    row.add("Subject", gson.toJsonTree(templateSubject.getSubject()));
                } else {
                    row.add("Subject", new JsonObject());
                }
                data.add(row);
            }
        }
        view.add("Data", data);
        return view.toString();
    }

    /**
     * Reads the cache key "journal_templates_" plus the client id (client 7 gives
     * "journal_templates_7"), then searches each top-level template and its children depth-first;
     * the first match wins.
     */
    private static TemplateDto findTemplate(int clientId, int templateId) {
        CacheableData cached = MainApp.getInstance().getCacheData("journal_templates_" + clientId);
        if (cached == null || !(cached.getObject() instanceof EntityCollection))
            return null;
        for (IEntity dto : (EntityCollection) cached.getObject()) {
            TemplateDto found = findTemplate((TemplateDto) dto, templateId);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Checks the template itself before its children. The null check on getID guards the unboxing
     * comparison.
     */
    private static TemplateDto findTemplate(TemplateDto template, int templateId) {
        if (template.getID() != null && template.getID() == templateId)
            return template;
        if (template.getChildren() != null) {
            for (TemplateDto child : template.getChildren()) {
                TemplateDto found = findTemplate(child, templateId);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Searches only the found template's own subjects, not those of its children.
     */
    private static TemplateSubjectDto findSubject(TemplateDto template, int templateSubjectId) {
        if (template == null || template.getSubjects() == null)
            return null;
        for (TemplateSubjectDto subject : template.getSubjects()) {
            if (subject.getID() != null && subject.getID() == templateSubjectId)
                return subject;
        }
        return null;
    }

    /**
     * The client's notes that are only on the device, as NoteViewDto JSON with their UUID.
     */
    public static java.util.List<JournalEntryRow> getOfflineEntries(Context context, int clientId) {
        // The query runs on the calling thread, so callers must be off the main thread.
        return JournalEntriesDatabase.getInstance(context).getJournalEntryDao().getEntries(clientId);
    }
}
