/*
 * Tells a failed check apart from an answer that single sign-on is not set up.
 */
package se.priratia.listeners;

/**
 * Result of checking whether single sign-on is set up for a company code.
 */
public interface OnSSOAvailable {
    void onSsoAvailable();

    void onSsoUnavailable();

    /**
     * The check itself failed, so availability is unknown.
     */
    void onNetworkError();
}
