/*
 * Sets up RequestUtil for direct tests: the constructor points the app at a newly started
 * BackendStub, logs in and stores the user, and stop undoes the Rx scheduler override and stops
 * the stub. Tests read the stub's company data through company, task and find, and drive
 * WorkManager through offline, online and queued over the unique work names in QUEUES. await runs
 * the main looper until a condition holds, and Result is the listener each call is given, holding
 * the last status and Bundle.
 */
package se.priratia.requests;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.function.BooleanSupplier;

import se.priratia.MainApp;
import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.entities.LogMobileEntity;
import se.priratia.entities.UserEntity;
import se.priratia.listeners.OnRequestDataListener;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.utils.JSONUtil;
import se.priratia.utils.WorkManagerUtils;
import stub.BackendStub;

/**
 * The app's network layer against the backend stand-in, logged in as a user, with a test
 * WorkManager whose constraints the test meets.
 */
class StandIn
{
    /**
     * queued and online look only at these unique work names; work enqueued under any other name
     * is neither counted nor released.
     */
    static final String[] QUEUES = {"QUEUE_GENERAL", "QUEUE_LOG", "QUEUE_CHAT", "QUEUE_TODOLIST"};

    final BackendStub stub;
    final MainApp app = MainApp.getInstance();

    StandIn(String userName, String password) throws Exception
    {
        // Direct sends run on the calling thread, so none is still under way when a test ends
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // SynchronousExecutor runs work on the thread that enqueues it; work with constraints
        // still waits until online marks them met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        stub = BackendStub.start(0);
        // The stub's base URL is stored as the proxy URL before the mode switch and resetApi, in
        // that order.
        app.setPreferenceSettingsString(RequestUtil.PREF_LOCALHOST_PROXY_URL, stub.getBaseUrl());
        app.setMode(MainApp.MODE.LOCALHOST_PROXY);
        RequestUtil.getInstance().resetApi();
        ConnectivityUtil.getInstance().checkResponseCode(200);

        Result login = new Result();
        RequestUtil.getInstance().logIn(userName, password, new LogMobileEntity(-1, userName, 0, 1, "loggar in", "test"), "demo", "", login, null);
        await(login::done);
        // The login Bundle's "result" string is parsed as a UserEntity and set as the app's user.
        app.setUser2(JSONUtil.getInstance().getGson().fromJson(login.bundle.getString("result"), UserEntity.class));
    }

    void stop()
    {
        // Reset before the stub stops, so the io scheduler is back to the default for later tests.
        RxJavaPlugins.reset();
        stub.stop();
    }

    JsonObject company()
    {
        return stub.getCompanyData("demo");
    }

    JsonObject task(int id)
    {
        return find(company().getAsJsonArray("tasks"), "ID", id);
    }

    /**
     * Skips elements that lack the key or hold JSON null there, so getAsInt only runs on present
     * values; returns null when nothing matches.
     */
    static JsonObject find(JsonArray array, String key, int id)
    {
        for (JsonElement element : array)
            if (element.getAsJsonObject().has(key) && !element.getAsJsonObject().get(key).isJsonNull() && element.getAsJsonObject().get(key).getAsInt() == id)
                return element.getAsJsonObject();
        return null;
    }

    /**
     * Kept by offline so online can restore the same network; null if online runs without an
     * earlier offline.
     */
    private NetworkInfo network;

    void offline()
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The network is back: WorkManager's network constraint of every queued job is met.
     */
    void online() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Runs pending main-thread tasks after the network is restored and before any constraints
        // are met.
        ShadowLooper.idleMainLooper();
        // Only ENQUEUED work is released; running or blocked work is left as it is.
        for (String queue : QUEUES)
            for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfosForUniqueWork(queue).get())
                if (info.getState() == WorkInfo.State.ENQUEUED)
                    WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
    }

    /**
     * Counts every state that is not finished, so ENQUEUED, RUNNING and BLOCKED count while
     * SUCCEEDED, FAILED and CANCELLED do not.
     */
    int queued() throws Exception
    {
        int count = 0;
        for (String queue : QUEUES)
            for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfosForUniqueWork(queue).get())
                if (!info.getState().isFinished())
                    count++;
        return count;
    }

    /**
     * Runs the main looper until the condition holds; requests answer on background threads.
     */
    static void await(BooleanSupplier condition)
    {
        // Ten seconds of wall-clock time: each round idles the main looper, checks the condition,
        // then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end)
        {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                // An interrupt returns at once, with the condition unmet and no error.
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * What a read or write handed its listener.
     */
    static class Result implements OnRequestListener, OnRequestDataListener
    {
        /**
         * The callbacks write done last and await reads it first, so once done is true the
         * volatile code and bundle written before it are visible to the polling thread.
         */
        volatile boolean done;
        volatile int code;
        volatile Bundle bundle;

        @Override
        public void onRequestResult(int requestCode, int responseCode, Bundle result)
        {
            // The response code is kept as given, so a failed request shows its HTTP status.
            code = responseCode;
            bundle = result;
            done = true;
        }

        @Override
        public void onRequestSuccess(Bundle data)
        {
            // A success through the data listener carries no code, so 200 is recorded.
            code = 200;
            bundle = data;
            done = true;
        }

        @Override
        public void onRequestError(int errorCode)
        {
            // bundle is left as it was, which is null for a new Result.
            code = errorCode;
            done = true;
        }

        boolean done()
        {
            return done;
        }

        /**
         * The "cached_data" object, once the listener was called.
         */
        <T> T data()
        {
            // data waits by itself, so it can be called right after the request, but it needs
            // cached_data to be present in the Bundle.
            await(this::done);
            return ((se.priratia.storage.cache.CacheableData) bundle.getSerializable("cached_data")).getObject();
        }
    }
}
