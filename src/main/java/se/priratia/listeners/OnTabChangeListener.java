/*
 * Reports the selected tab as a plain int index.
 */
package se.priratia.listeners;

public interface OnTabChangeListener {
    void onTabChanged(int tab);
}
