/*
 * A flag change reports error or success only, with no detail about the cause.
 */
package se.priratia.journal.listeners;

public interface OnNoteFlaggedListener {
    void onFlagError();

    void onFlagSuccess();
}
