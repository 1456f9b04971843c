/*
 * Drives the chat sync. startPolling first stops any earlier run, asks the repository to start
 * syncing, and then, if allowed, repeats the conversation sync on a timer. stopPolling ends the
 * timer and the repository's sync. The repository comes from a supplier and is fetched on each
 * use.
 */
package se.priratia.clean.di;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import se.priratia.clean.domain.megafon.repository.IMegafonRepository;
import se.priratia.logging.Logger;

/**
 * The session's chat (Megafon) polling: started after login and on resume, stopped when the app
 * leaves the screen. A start syncs the contacts and the conversation overview once; unless polling
 * is disabled, the overview is then synced again every capabilitiesIntervalSeconds. An open chat
 * polls its own messages every pollIntervalSeconds while this runs (MegafonViewModel).
 */
public class MegafonPoller {

    /**
     * Messages per page of chat history.
     */
    public static final int WINDOW_SIZE = 20;

    private final Supplier<IMegafonRepository> repository;
    private boolean started;
    private Disposable polling;

    public MegafonPoller(Supplier<IMegafonRepository> repository) {
        this.repository = repository;
    }

    public void startPolling(int pollIntervalSeconds, int capabilitiesIntervalSeconds, boolean disabled) {
        stopPolling();
        started = true;
        repository.get().startSync(WINDOW_SIZE, 0, false);
        if (disabled || capabilitiesIntervalSeconds <= 0)
            return;
        // The first tick comes one interval after start: with 60, it syncs at 60 s, 120 s and so
        // on. Syncs run one after another, and a failed one completes quietly, so the timer keeps
        // going.
        polling = Observable.interval(capabilitiesIntervalSeconds, TimeUnit.SECONDS)
                .concatMapCompletable(tick -> repository.get().syncConversations().onErrorComplete())
                .subscribe(() -> { }, e -> Logger.logInfoDefault("Megafon polling stopped: " + e.getMessage()));
    }

    public void stopPolling() {
        // Without a prior start this does nothing, so stopSync is never called on a repository
        // that was not started.
        if (!started)
            return;
        if (polling != null)
            polling.dispose();
        polling = null;
        repository.get().stopSync();
        started = false;
    }

    public boolean isPolling() {
        return polling != null;
    }
}
