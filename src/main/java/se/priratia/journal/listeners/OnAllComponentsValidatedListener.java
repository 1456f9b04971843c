/*
 * A callback with two outcomes for a validation of all components: all passed, or not all did.
 */
package se.priratia.journal.listeners;

public interface OnAllComponentsValidatedListener {
    void onAllValidated();

    void onNotAllValidated();
}
