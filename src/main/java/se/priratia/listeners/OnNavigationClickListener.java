/*
 * Takes no arguments, so the receiver decides where to go.
 */
package se.priratia.listeners;

/**
 * A tap on a view's way on to the next screen.
 */
public interface OnNavigationClickListener {
    void onNavigationClick();
}
