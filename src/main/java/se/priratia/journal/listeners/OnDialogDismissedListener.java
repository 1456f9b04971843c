/*
 * onDismissed has an empty default, so an implementation may handle only cancel. T is the type of
 * the dialog's result.
 */
package se.priratia.journal.listeners;

/**
 * A dialog closed: onDismissed with its result when the user confirmed, cancel when not.
 */
public interface OnDialogDismissedListener<T> {
    default void onDismissed(T result) {
    }

    void cancel();
}
