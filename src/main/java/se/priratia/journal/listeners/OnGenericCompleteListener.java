/*
 * JAsyncRequestUtil posts exactly one of the two methods to the main thread per request.
 */
package se.priratia.journal.listeners;

/**
 * The result of a read that gives one object.
 */
public interface OnGenericCompleteListener<T> {
    void onError();

    void onSuccess(T result);
}
