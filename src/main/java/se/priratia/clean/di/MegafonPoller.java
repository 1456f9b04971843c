package se.priratia.clean.di;

/**
 * The session's chat (Megafon) polling: started after login, stopped when the app leaves the
 * screen. Nothing polls yet; the chat's repository is joined here when the chat comes into the
 * build.
 */
public class MegafonPoller {

    public void startPolling(int pollIntervalSeconds, int capabilitiesIntervalSeconds, boolean disabled) {
    }

    public void stopPolling() {
    }
}
