package se.priratia.storage.room;

import android.content.Context;

/**
 * The handle through which MainActivity closes the local database when it is destroyed.
 */
public class DatabaseClient {

    private static DatabaseClient instance;

    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseClient();
        return instance;
    }

    public void close() {
        instance = null;
    }
}
