/*
 * Starts the signage data load as one chain. First the user's delegation ids are fetched. When
 * that answer arrives, whether it came back or not, the signsets of every client in the cached
 * task list are fetched. Each list is cached under a key built from the client id. The public
 * requestSignsets() is also the shared entry for single reads. Its results go through parse(),
 * which returns null on a failed read. cache() then drops a null list, so an earlier cache entry
 * survives.
 */
package se.priratia.digitalsignage.requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.listeners.OnRequestResultListener;
import se.priratia.digitalsignage.listeners.OnSignsetsCompleteListener;
import se.priratia.digitalsignage.listeners.OnWhenNeededSignsetsCompleteListener;
import se.priratia.digitalsignage.requests.async.RequestDelegations;
import se.priratia.digitalsignage.requests.async.RequestSignsets;
import se.priratia.digitalsignage.requests.async.RequestWhenNeededSignsets;
import se.priratia.entities.TaskEntity;
import se.priratia.entities.UserEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.storage.cache.CacheableData;
import se.priratia.storage.cache.SignsetCacheableData;
import se.priratia.utils.JSONUtil;

/**
 * The digital signage's requests, started after login when the user's configs turn signage on.
 */
public class AsyncRequestUtil {

    /**
     * Lazily created singleton; getInstance() is synchronized so two threads cannot create two
     * instances.
     */
    private static AsyncRequestUtil instance;

    public static synchronized AsyncRequestUtil getInstance() {
        if (instance == null)
            instance = new AsyncRequestUtil();
        return instance;
    }

    /**
     * Loads the user's delegations, then the signsets of the clients of the user's visits into the
     * cache the visit guard reads ("clientsignsets" and "client_when_needed_signsets" + client id).
     */
    public void start() {
        // Requires a logged-in user; the id and the object that receives the delegation ids are
        // both taken from it.
        final UserEntity user = MainApp.getInstance().getCurrentUser();
        new RequestDelegations(user.getID(), new OnRequestResultListener() {
            @Override
            public void onRequestResult(String tag, String result, int code, Bundle extras) {
                // On a failed read the user's previous delegation ids, possibly null, are kept.
                if (result != null) {
                    user.setDelegationIds(JSONUtil.getInstance().getGson().<ArrayList<Integer>>fromJson(result,
                            new TypeToken<ArrayList<Integer>>() {}.getType()));
                }
                // Signsets are loaded only after the delegation answer, failed or not, so the two
                // reads never overlap.
                loadVisitClientsSignsets();
            }
        }).execute();
    }

    private void loadVisitClientsSignsets() {
        // Without a cached task list there are no visits, so nothing is requested.
        CacheableData tasks = MainApp.getInstance().getCacheData("tasklist");
        if (tasks == null) {
            return;
        }
        // Deduplicates clients in first-seen order. Three visits to clients 7, 7 and 9 give two
        // requests, for 7 and for 9.
        Set<Integer> clientIds = new LinkedHashSet<>();
        // Every entity in the cached task list must be a TaskEntity, or the cast throws.
        for (IEntity entity : (EntityCollection) tasks.getObject()) {
            clientIds.add(((TaskEntity) entity).getClientID());
        }
        for (final Integer clientId : clientIds) {
            requestSignsets(clientId, null, null, new OnSignsetsCompleteListener() {
                @Override
                public void onSignsetsComplete(ArrayList<SignsetEntity> signsets, Date date) {
                    // Key is the prefix plus the id, e.g. "clientsignsets7" for client 7.
                    cache("clientsignsets" + clientId, signsets);
                }
            }, new OnWhenNeededSignsetsCompleteListener() {
                @Override
                public void onWhenNeededSignsetsComplete(ArrayList<SignsetEntity> whenNeededSignsets, Date date) {
                    cache("client_when_needed_signsets" + clientId, whenNeededSignsets);
                }
            });
        }
    }

    private void cache(String key, ArrayList<SignsetEntity> signsets) {
        // A null list means the read failed; storing nothing leaves any earlier entry for the key
        // in place.
        if (signsets != null) {
            EntityCollection collection = new EntityCollection();
            collection.addAll(signsets);
            MainApp.getInstance().storeCacheData(new SignsetCacheableData(key, collection, 5, 360));
        }
    }

    /**
     * Reads the client's signsets (start and end null: yesterday to the day after tomorrow) and
     * when-needed templates, each for a listener that is not null. A failed read gives null.
     */
    public void requestSignsets(int clientId, Date start, Date end, final OnSignsetsCompleteListener signsetsListener,
                                final OnWhenNeededSignsetsCompleteListener whenNeededListener) {
        // Computed once and shared by both callbacks, so the two listeners always get the same
        // date.
        final Date date = start == null ? new Date() : start;
        if (signsetsListener != null) {
            // The two requests run independently, so either callback may arrive first.
            new RequestSignsets(clientId, start, end, new OnRequestResultListener() {
                @Override
                public void onRequestResult(String tag, String result, int code, Bundle extras) {
                    // A failed read reaches the listener as null through parse().
                    signsetsListener.onSignsetsComplete(parse(result), date);
                }
            }).execute();
        }
        if (whenNeededListener != null) {
            new RequestWhenNeededSignsets(clientId, new OnRequestResultListener() {
                @Override
                public void onRequestResult(String tag, String result, int code, Bundle extras) {
                    whenNeededListener.onWhenNeededSignsetsComplete(parse(result), date);
                }
            }).execute();
        }
    }

    /**
     * Gson fills only the fields with JSON keys: each signset is rebuilt through its constructor,
     * which sets type, status, name and delegation.
     */
    private ArrayList<SignsetEntity> parse(String result) {
        if (result == null) {
            return null;
        }
        // The answer must be a JSON array of signsets.
        SignsetEntity[] read = JSONUtil.getInstance().getGson().fromJson(result, SignsetEntity[].class);
        ArrayList<SignsetEntity> signsets = new ArrayList<>();
        for (SignsetEntity signset : read) {
            // Each read signset is replaced by the rebuilt one, keeping the server's order.
            signsets.add(signset.convertToProperSignsetUsingConstructor(signset));
        }
        return signsets;
    }
}
