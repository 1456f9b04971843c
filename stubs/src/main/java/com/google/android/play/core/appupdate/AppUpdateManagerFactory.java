package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

/**
 * Stand-in for the Play in-app update factory (the build leaves the library's own out): there is
 * no Play Store here, so the manager is the library's FakeAppUpdateManager, one per application.
 * It answers "no update" unless a test makes one available.
 */
public final class AppUpdateManagerFactory
{
    private static Context application;
    private static FakeAppUpdateManager manager;

    public static synchronized AppUpdateManager create(Context context)
    {
        if (manager == null || application != context.getApplicationContext())
        {
            application = context.getApplicationContext();
            manager = new FakeAppUpdateManager(application);
        }
        return manager;
    }
}
