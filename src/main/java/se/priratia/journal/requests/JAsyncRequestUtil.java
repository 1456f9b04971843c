package se.priratia.journal.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.entities.ClientTypeFlatDto;
import se.priratia.journal.entities.NoteViewDto;
import se.priratia.journal.entities.TemplateDto;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.listeners.OnJournalNoteTypesCompleteListener;
import se.priratia.journal.listeners.OnJournalTypesCompleteListener;
import se.priratia.journal.listeners.OnMutualGroupsCompleteListener;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalNoteType;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.MutualGroup;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;

/**
 * The journal's reads: it asks RequestUtil for the server's DTOs and hands the journal's view
 * models to the listener, on the main thread. A failed request reaches onFailure.
 */
public class JAsyncRequestUtil {

    private static JAsyncRequestUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized JAsyncRequestUtil getInstance() {
        if (instance == null)
            instance = new JAsyncRequestUtil();
        return instance;
    }

    private interface Mapper<T> {
        T map(IEntity dto);
    }

    /**
     * The user's unsigned journal notes, of all clients.
     */
    public void requestJournalEntries(boolean forceRefresh, OnJournalEntriesCompleteListener listener) {
        RequestUtil.getInstance().getUnsignedJournalNotes(forceRefresh, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The journal notes of the client; cacheOnly takes cached notes when there are any.
     */
    public void getJournalEntries(Context context, boolean cacheOnly, ClientEntity client, OnJournalEntriesCompleteListener listener) {
        RequestUtil.getInstance().getJournalNotes(client, !cacheOnly, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalEntry((NoteViewDto) dto), listener::onComplete, listener::onFailure));
    }

    /**
     * The note templates of the client's journals. Their search words are not part of this list.
     */
    public void getJournalNoteTypes(ClientEntity client, OnJournalNoteTypesCompleteListener listener) {
        RequestUtil.getInstance().getJournalNoteTemplates(client, (requestCode, responseCode, result) ->
                deliver(result, dto -> new JournalNoteType((TemplateDto) dto, new HashMap<>()), listener::onComplete, listener::onFailure));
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

    private interface Completion<T> {
        void onComplete(List<T> list);
    }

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
