/*
 * The id type is generic, so rows keyed by Integer, UUID or String share one interface.
 */
package se.priratia.listeners;

/**
 * A row was tapped; it is told by its id.
 */
public interface OnGenericIdSelectedListener<T> {
    void onIdSelected(T id);
}
