/*
 * Holds a lazily created singleton that points at the signing screen while it is attached and
 * forwards progress and title calls to it. Every forwarding method does nothing when no screen is
 * attached, so callers need not check isUnavailable first.
 */
package se.priratia.digitalsignage.fragments;

import se.priratia.digitalsignage.DigitalSignageActivity;

/**
 * Gives the signing screen's pages and requests its title and progress indicator while the screen
 * is up. The requests also run from the visit details, where no signing screen is up.
 */
public class DSFragmentOrganizer {

    private static DSFragmentOrganizer instance;

    private DigitalSignageActivity activity;

    private DSFragmentOrganizer() {
    }

    public static DSFragmentOrganizer getInstance() {
        if (instance == null) {
            instance = new DSFragmentOrganizer();
        }
        return instance;
    }

    public static boolean isUnavailable() {
        // True before the first getInstance call or while no screen is attached.
        return instance == null || instance.activity == null;
    }

    public static void attach(DigitalSignageActivity activity) {
        getInstance().activity = activity;
    }

    public static void detach(DigitalSignageActivity activity) {
        // Only the screen that attached may clear the reference, so an old screen's onDestroy
        // running after a new screen's onCreate does not unhook the new one.
        if (instance != null && instance.activity == activity) {
            instance.activity = null;
        }
    }

    public void showProgress() {
        if (activity != null) {
            activity.showProgress();
        }
    }

    public void hideProgress() {
        if (activity != null) {
            activity.hideProgress();
        }
    }

    public void setTitle(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }
}
