/*
 * An ArrayList of entities with lookups by unique key. Every lookup is a linear scan that calls
 * getUniqueKey on each entry, and nothing stops two entries from sharing a key.
 */
package se.priratia.components;

import java.util.ArrayList;
import java.util.Collections;

import se.priratia.interfaces.IEntity;
import se.priratia.interfaces.IEntityCollection;

/**
 * A cached list of entities, looked up by each entity's unique key.
 */
public class EntityCollection extends ArrayList<IEntity> implements IEntityCollection
{
    private static final long serialVersionUID = 1L;

    /**
     * Returns the position of the first entity with that unique key, or -1.
     */
    public int indexOfKey(String cacheKey)
    {
        for (int i = 0; i < size(); i++)
        {
            // A null cacheKey matches nothing and gives -1.
            if (get(i).getUniqueKey().equals(cacheKey))
                return i;
        }

        return -1;
    }

    /**
     * Returns the first entity with that unique key, or null.
     */
    public IEntity getByCacheKey(String cacheKey)
    {
        int pos = indexOfKey(cacheKey);
        return pos > -1 ? get(pos) : null;
    }

    /**
     * Sorts the entities in their natural order.
     */
    public void sortItems()
    {
        // Uses the entities' own compareTo; the sort is stable, so equal entities keep their
        // order.
        Collections.sort(this);
    }

    /**
     * Removes every entity with that unique key.
     */
    public void removeByCacheKey(String cacheKey)
    {
        int pos;
        // Rescans from the start after each removal, so every duplicate goes; e.g. three matches
        // take four scans.
        while ((pos = indexOfKey(cacheKey)) > -1)
            remove(pos);
    }
}
