/*
 * The state lives with the receiver, which flips it on each press and returns it.
 */
package se.priratia.listeners;

/**
 * The toolbar's previous-visits toggle was pressed. Returns the new state: true when previous
 * visits are now shown.
 */
public interface OnShowPreviousVisitsClickListener {
    boolean onShowPreviousVisitsClick();
}
