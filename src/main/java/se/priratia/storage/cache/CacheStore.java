/*
 * Keeps cached payloads as CacheableData entries in a synchronized list that is searched linearly
 * in insertion order. Adding an entry replaces the first one whose key matches; otherwise the
 * entry is appended. Lookups return the first match. Entity-level helpers reach into payloads that
 * are EntityCollection instances to fetch or remove single entities by their own cache key.
 * Removal either drops one top-level entry or strips the key from the collections it passes on the
 * way.
 */
package se.priratia.storage.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.priratia.components.EntityCollection;
import se.priratia.interfaces.IEntity;
import se.priratia.interfaces.IEntityCollection;
import se.priratia.logging.Logger;
import se.priratia.utils.Utils;

/**
 * Keyed cache entries. Keys compare ignoring case, and entries with a null or blank key are never
 * found.
 */
public class CacheStore implements Serializable
{
    private static final String TAG = "CacheDebug";

    private List<CacheableData> entries;

    public CacheStore()
    {
        // Each single list call is synchronized, but the index loops below take no lock across
        // iterations.
        entries = Collections.synchronizedList(new ArrayList<CacheableData>());
    }

    public CacheableData addToCache(CacheableData co)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            // An entry with a null key is never replaced, and an incoming null key matches
            // nothing, because equalsIgnoreCase(null) is false. Adding the same null-key entry
            // twice therefore appends it twice.
            if (entries.get(i).getKey() != null && entries.get(i).getKey().equalsIgnoreCase(co.getKey()))
            {
                Logger.logInfoWithTag(TAG, "AddToCache -> Object " + co.getKey() + " already exists in cache, swapping");
                // Replacing the entry in place keeps its position, so earlier entries are still
                // searched first.
                entries.set(i, co);
                return co;
            }
        }

        Logger.logInfoWithTag(TAG, "AddToCache -> Adding object " + co.getKey() + " to cache");
        entries.add(co);
        return co;
    }

    public void clearCache()
    {
        Logger.logInfoWithTag(TAG, "Clearing cache!");
        entries.clear();
    }

    /**
     * Returns null when no entry exists or when the payload is not an EntityCollection.
     */
    public IEntity getEntityFromCache(String cacheKey, String entityCacheKey)
    {
        CacheableData co;
        co = this.getCachedObject(cacheKey);
        if(co == null)
            return null;
        if(co.getObject() instanceof EntityCollection)
            return ((EntityCollection)co.getObject()).getByCacheKey(entityCacheKey);
        return null;
    }

    public CacheableData getCachedObject(String cacheKey)
    {
        return findCachedObject(cacheKey, false);
    }

    /**
     * Returns the first non-blank key that equals cacheKey ignoring case, or null after a full
     * scan.
     */
    public CacheableData findCachedObject(String cacheKey, boolean searchKeyOnly)
    {
        CacheableData co;
        for (int i = 0; i < entries.size(); i++)
        {
            co = entries.get(i);
            String key = co.getKey();
            // Null or blank keys are skipped, so they can never be looked up.
            if(Utils.isBlank(key))
                continue;
            if (key.equalsIgnoreCase(cacheKey))
            {
                Logger.logInfoWithTag(TAG, "GetCachedObject -> Object " + cacheKey + " exists in cache!");
                return co;
            }
        }

        Logger.logInfoWithTag(TAG, "GetCachedObject -> Object " + cacheKey + " doesn't exists in cache, returning null");
        return null;
    }

    public void removeFromCache(String cacheKey)
    {
        removeFromCacheAndCollections(cacheKey, false);
    }

    public void removeEntityFromCache(String cacheKey, String entityCacheKey)
    {
        CacheableData co;
        co = this.getCachedObject(cacheKey);
        // Does nothing if the entry is missing or its payload is not a collection.
        if(co != null && co.getObject() instanceof IEntityCollection) {
            EntityCollection entityCollection = (EntityCollection) co.getObject();
            Logger.logInfoWithTag(TAG, "REMOVING ENTITY FROM "+cacheKey+" -> Object cacheKey " + entityCacheKey);
            entityCollection.removeByCacheKey(entityCacheKey);
        }
    }

    /**
     * Walks the entries in order and stops at the first entry whose key matches, or whose group
     * matches when includeGroup is true. That entry is removed and the method returns. Each
     * collection passed before the match has cacheKey removed from its children. For example, with
     * entries [A(collection), B, C(collection)], removing "b" strips "b" from A, removes B, and
     * leaves C untouched. With no match, every collection is stripped.
     */
    public void removeFromCacheAndCollections(String cacheKey, boolean includeGroup)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            CacheableData co = entries.get(i);
            String key = co.getKey();
            // Entries with a null key skip both removal branches but can still have their
            // collection stripped below.
            if(includeGroup && key != null &&
                    (key.equalsIgnoreCase(cacheKey) ||
                            co.getGroup().equalsIgnoreCase(cacheKey))) {
                Logger.logInfoWithTag(TAG, "RemoveFromCache -> Object " + cacheKey + " exists, removing global");
                entries.remove(i);
                return;
            }
            if (key != null &&
                    key.equalsIgnoreCase(cacheKey)) {
                Logger.logInfoWithTag(TAG,"RemoveFromCache -> Object " + cacheKey + " exists, removing global");
                entries.remove(i);
                return;
            }

            if(co.getObject() instanceof EntityCollection)
            {
                EntityCollection childColl = (EntityCollection) co.getObject();
                childColl.removeByCacheKey(cacheKey);
            }
        }
    }
}
