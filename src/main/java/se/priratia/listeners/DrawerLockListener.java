/*
 * Lets a screen ask its host to lock or unlock the drawer.
 */
package se.priratia.listeners;

public interface DrawerLockListener {
    void setDrawerLocked(boolean locked);
}
