/*
 * Implements OnSignItErrorListener and only stores the ClientNavigationFragment passed to its
 * constructor in a public final field.
 */
package se.priratia.fragments.menus.clientmenu;

import se.priratia.listeners.OnSignItErrorListener;

public final class NavigationErrorListener implements OnSignItErrorListener {
    public final ClientNavigationFragment navigationFragment;

    public NavigationErrorListener(ClientNavigationFragment fragment) {
        this.navigationFragment = fragment;
    }
}
