/*
 * The receiver owns the toggle state: it flips it and returns the result.
 */
package se.priratia.listeners;

/**
 * The toolbar's cancelled-visits toggle was pressed. Returns the new state: true when cancelled
 * visits are now shown.
 */
public interface OnShowCancelledVisitsClickListener {
    boolean onShowCancelledVisitsClick();
}
