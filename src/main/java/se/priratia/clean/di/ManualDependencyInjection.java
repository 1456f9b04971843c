/*
 * Holds the session's shared objects in one static instance. init creates it for the application
 * context, and clear stops the chat poller and drops it. getDomainFactory and getMegafonRepository
 * build their objects lazily on first call. Both builders are synchronized, so concurrent first
 * calls still produce one object each.
 */
package se.priratia.clean.di;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

import se.priratia.clean.data.megafon.MegafonRepository;
import se.priratia.clean.domain.megafon.repository.IMegafonRepository;
import se.priratia.clean.local.general.database.MODatabase;
import se.priratia.clean.local.megafon.source.MegafonLocalDataSource;
import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;
import se.priratia.requests.ChatRequestUtil;

/**
 * The session's shared services, created at session start and dropped at logout.
 */
public class ManualDependencyInjection {

    private static ManualDependencyInjection instance;

    /**
     * The poller gets a supplier instead of the repository. The repository and the database behind
     * it are therefore made only when polling first needs them, long after the constructor has set
     * context.
     */
    private final MegafonPoller megafonPoller = new MegafonPoller(this::getMegafonRepository);
    private IMegafonRepository megafonRepository;
    private final Context context;
    private DomainFactory domainFactory;

    private ManualDependencyInjection(Context context) {
        // Only the application context is kept, so the singleton holds no activity and init can
        // compare contexts by identity.
        this.context = context.getApplicationContext();
    }

    /**
     * The services belong to one application: another one (each Robolectric test has its own)
     * gets new ones instead of those built on the old one's files.
     */
    public static synchronized void init(Context context) {
        // For example, a second init from a new application stops the old poller and replaces the
        // instance. An init from the same application keeps the existing instance.
        if (instance != null && instance.context != context.getApplicationContext())
            clear(context);
        if (instance == null)
            instance = new ManualDependencyInjection(context);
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

    /**
     * Built on first use, after login, because it opens the local database with the stored
     * credentials.
     */
    public synchronized DomainFactory getDomainFactory() {
        if (domainFactory == null)
            domainFactory = new DomainFactory(context);
        return domainFactory;
    }

    /**
     * The chat's repository over MODatabase, made on first use like the domain factory.
     */
    public synchronized IMegafonRepository getMegafonRepository() {
        if (megafonRepository == null)
            megafonRepository = new MegafonRepository(
                    new MegafonLocalDataSource(MODatabase.getDatabase(context).getMegafonDao()),
                    new MegafonRemoteDataSource(ChatRequestUtil.getInstance()),
                    Schedulers.io());
        return megafonRepository;
    }

    public MegafonPoller getMegafonPoller() {
        return megafonPoller;
    }
}
