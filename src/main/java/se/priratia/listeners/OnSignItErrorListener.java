package se.priratia.listeners;

/**
 * Marks a holder that answers errors from the signing app for a screen; it declares no methods.
 */
public interface OnSignItErrorListener {
}
