/*
 * The callback passes no data, so each receiver must know its own context.
 */
package se.priratia.listeners;

/**
 * A callback without arguments: a toolbar button was pressed or a step has finished.
 */
public interface OnSimpleListener {
    void onAction();
}
