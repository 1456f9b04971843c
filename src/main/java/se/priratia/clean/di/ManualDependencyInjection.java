package se.priratia.clean.di;

import android.content.Context;

/**
 * The session's shared services, created at session start and dropped at logout.
 */
public class ManualDependencyInjection {

    private static ManualDependencyInjection instance;

    private final MegafonPoller megafonPoller = new MegafonPoller();

    private ManualDependencyInjection() {
    }

    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new ManualDependencyInjection();
    }

    public static synchronized void clear(Context context) {
        if (instance != null)
            instance.megafonPoller.stopPolling();
        instance = null;
    }

    /**
     * Null before init and after clear.
     */
    public static ManualDependencyInjection getInstance() {
        return instance;
    }

    public MegafonPoller getMegafonPoller() {
        return megafonPoller;
    }
}
