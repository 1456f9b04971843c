package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which Maven Central does not serve: reports go to the log.
 */
public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    /**
     * Only logged here; Crashlytics attaches the id to later crash reports.
     */
    public void setUserId(String id)
    {
        Log.i("FirebaseCrashlytics", "user " + id);
    }

    public void log(String text)
    {
        Log.i("FirebaseCrashlytics", text);
    }

    public void recordException(Throwable throwable)
    {
        Log.w("FirebaseCrashlytics", throwable);
    }
}
