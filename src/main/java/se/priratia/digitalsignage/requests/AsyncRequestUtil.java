package se.priratia.digitalsignage.requests;

/**
 * The digital signage's requests, started after login when the user's configs turn signage on.
 */
public class AsyncRequestUtil {

    private static AsyncRequestUtil instance;

    private boolean started;

    public static synchronized AsyncRequestUtil getInstance() {
        if (instance == null)
            instance = new AsyncRequestUtil();
        return instance;
    }

    public void start() {
        started = true;
    }
}
