package se.priratia.storage.cache;

import java.io.Serializable;
import java.util.Date;

import se.priratia.components.EntityCollection;
import se.priratia.logging.Logger;

/**
 * Wraps one cached payload with its key, an optional group, its creation time, a lifetime in
 * minutes and a manual dirty flag. An entry goes stale either when markDirty is called or when
 * more whole minutes than its lifetime have passed since construction.
 */
public class CacheableData implements Serializable
{
    private String key;
    private Object object;
    private Date timestamp;
    private int lifetime;
    private boolean dirty;
    private String group;

    public CacheableData()
    {
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public String getGroup() {
        return group;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * The cast is unchecked, so asking for the wrong type surfaces as a ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject()
    {
        if(object instanceof EntityCollection)
            Logger.logInfoDefault("CacheableData -> getObject -> Object " + key + " has size: " + ((EntityCollection) object).size());
        return (T) object;
    }

    /**
     * Requires a timestamp, which only the keyed constructors set; the no-argument constructor
     * leaves it null.
     */
    public boolean isDirty()
    {
        if(dirty)
            return true;

        // Check timestamp
        Date now = new Date();
        // Integer division floors to whole minutes, so with a lifetime of 5 an entry aged 5 min 59
        // s gives 5, and 5 > 5 is false. At 6 minutes it becomes dirty.
        long lifeTimeInMins = (now.getTime() - timestamp.getTime()) / 60000;

        Logger.logInfoDefault("CacheableData -> isDirty-> Object " + key + " is dirty: " + (lifeTimeInMins > lifetime) + " (LifeTime before dirty: " + lifetime + " Total lifetime: " + lifeTimeInMins + ")");

        return lifeTimeInMins > lifetime;
    }

    /**
     * Nothing in this class clears the flag again, so a marked entry stays dirty.
     */
    public void markDirty()
    {
        this.dirty = true;
    }

    public CacheableData(String key, Object object, int ttl)
    {
        // Defaults the group to an empty string rather than null.
        this(key, "", object, ttl);
    }

    public CacheableData(String key, String group, Object object, int ttl)
    {
        this.key = key;
        this.group = group;
        this.timestamp = new Date();
        this.lifetime = ttl;
        this.object = object;
        this.dirty = false;

        if(object instanceof EntityCollection)
            Logger.logInfoDefault("CacheableData -> Constructor -> Object " + this.key + " has size: " + ((EntityCollection) this.object).size());
    }
}
