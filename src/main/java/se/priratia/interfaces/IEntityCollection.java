package se.priratia.interfaces;

/**
 * Marks a cached object as a collection of entities.
 */
public interface IEntityCollection {
}
