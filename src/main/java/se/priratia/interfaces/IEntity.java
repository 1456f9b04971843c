/*
 * Entity contract with a typed id and a string key; it is Serializable and extends the raw
 * Comparable type.
 */
package se.priratia.interfaces;

import java.io.Serializable;

/**
 * An entity the app caches and lists: it has an id and a key that is unique across entity types.
 */
public interface IEntity<T> extends Serializable, Comparable {
    T getID();

    String getUniqueKey();
}
