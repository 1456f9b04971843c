/*
 * Adds a second minute limit, ttl, next to the inherited lifetime. Both limits are measured from
 * the same creation timestamp, so an entry can be dirty yet not expired.
 */
package se.priratia.storage.cache;

import java.util.Date;

import se.priratia.logging.Logger;

public class SignsetCacheableData extends CacheableData {
    private int ttl;

    public SignsetCacheableData(String name, Object data, int lifeTime, int ttl) {
        super(name, "", data, lifeTime);
        this.ttl = ttl;
    }

    /**
     * Uses the same floored whole-minute check as isDirty but ignores the dirty flag. For example,
     * with a ttl of 10, an entry aged 10 min 30 s gives 10 and is not yet expired.
     */
    public boolean isTtlExpired()
    {
        // Check timestamp
        Date now = new Date();
        long lifeTimeInMins = (now.getTime() - getTimestamp().getTime()) / 60000;

        Logger.logInfoDefault("CacheableData -> TTLExpired -> Object " + getKey() + " is dead: " + (lifeTimeInMins > ttl) + " (TTL: " + ttl + " Total lifetime: " + lifeTimeInMins);

        return lifeTimeInMins > ttl;
    }
}
