package se.priratia.clean.di;

/**
 * Keeps the chat (Megafon) polling settings of the session: started after login, stopped when the
 * app leaves the screen.
 */
public class MegafonPoller {

    private boolean polling;

    public void startPolling(int pollIntervalSeconds, int capabilitiesIntervalSeconds, boolean disabled) {
        polling = !disabled;
    }

    public void stopPolling() {
        polling = false;
    }
}
