/*
 * Drives MainActivity under Robolectric against a BackendStub, the way a user would. The
 * constructor starts the stub, points the app at it, grants the app's permissions and launches the
 * activity. Tests then type, click and scan tags through the fragment shown in the main nav host.
 * The static helpers wait by idling the main looper, because request answers arrive from
 * background threads, and await is the polling loop the other helpers build on. Each instance must
 * end with stop(), which waits out running requests before the stub is shut down.
 */
package se.priratia;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.menus.clientmenu.ClientNavigationFragment;
import se.priratia.fragments.menus.mainmenu.NavigationFragment;
import se.priratia.fragments.menus.mainmenu.ClientListFragment;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.utils.WorkManagerUtils;
import stub.BackendStub;

/**
 * Runs the app from its launcher activity against the backend stand-in, as a user would.
 */
public class AppDriver
{
    /**
     * Tests read this stub afterwards, for example through getCompanyData, to check what the app
     * sent.
     */
    public final BackendStub stub;
    /**
     * Drives lifecycle steps such as pause and resume and delivers new intents. The activity field
     * holds the instance it built.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppDriver() throws Exception
    {
        this(null);
    }

    /**
     * As AppDriver(), with the stand-in seeded from the given data (seedData() with a setting
     * changed) where some is given.
     */
    public AppDriver(JsonObject data) throws Exception
    {
        // With no data the stub starts from its own seed. Otherwise the data is written to a temp
        // file and that file's path is handed to start.
        stub = data == null ? BackendStub.start(0) : BackendStub.start(0, writeTemp(data));
        MainApp app = MainApp.getInstance();
        // The proxy URL and mode are set before resetApi is called and before the activity exists.
        // That way the first requests the app makes already use the stub's base URL.
        app.setPreferenceSettingsString(RequestUtil.PREF_LOCALHOST_PROXY_URL, stub.getBaseUrl());
        app.setMode(MainApp.MODE.LOCALHOST_PROXY);
        RequestUtil.getInstance().resetApi();
        // A singleton: an earlier test's unanswered write leaves it offline.
        ConnectivityUtil.getInstance().checkResponseCode(200);
        // The user granted the permissions the app asks for at its first start.
        Application application = RuntimeEnvironment.getApplication();
        // Grants every permission listed in the app's own package info, so the app's permission
        // checks pass without a dialog.
        Shadows.shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Robolectric creates no manifest providers: start the one that drives ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class, "se.priratia.mobilomsorg.androidx-startup");
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // what start-up posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * The order matters here. Requests are awaited and their answers delivered on the main looper
     * before the stub stops, so no answer meets a stopped server.
     */
    public void stop()
    {
        // Reads still under way would answer into the next test.
        awaitRequestsDone();
        idle();
        stub.stop();
    }

    /**
     * Lets the main looper run until no request is under way (requests run as AsyncTasks).
     */
    public static void awaitRequestsDone()
    {
        // The cast assumes the AsyncTask pool is a ThreadPoolExecutor. getActiveCount counts tasks
        // that are running, not ones still waiting in the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0);
    }

    public static void idle()
    {
        // Runs the tasks already due on the main looper. It does not move the clock forward, so
        // delayed posts stay pending.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main looper run until the condition holds; requests answer on background threads.
     */
    public static void await(BooleanSupplier condition)
    {
        // The deadline is ten seconds of wall-clock time. Each round idles the looper, tests the
        // condition and sleeps 20 ms, so there are at most about 500 rounds before the
        // AssertionError. A condition that throws ends the wait at once with that exception.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end)
        {
            idle();
            if (condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // On interrupt the flag is set again and the method returns without failing,
                // whether or not the condition held.
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    public NavHostFragment host()
    {
        // The NavHostFragment that holds the main navigation graph, found by its container id.
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fNavHostFragment);
    }

    public int destination()
    {
        return host().getNavController().getCurrentDestination().getId();
    }

    public Fragment shown()
    {
        // The primary navigation fragment of the host's child manager, which is the screen
        // currently on top.
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public View view(int id)
    {
        // Looks only inside the shown screen's view. It gives null for an id that lives elsewhere,
        // and requireView throws if the screen has no view yet.
        return shown().requireView().findViewById(id);
    }

    public void type(int id, String text)
    {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id)
    {
        // One idle runs what the click posted on the main looper. Results that depend on a request
        // still need await.
        view(id).performClick();
        idle();
    }

    /**
     * An NFC tag held to the phone: the system hands MainActivity the tag intent.
     */
    public void scanTag(byte[] id)
    {
        // A mock tag with the given id and no technologies, wrapped in a discovered-tag intent.
        // newIntent delivers it to the activity as a fresh intent.
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        controller.newIntent(intent);
        idle();
    }

    public void logIn(String company, String user, String password)
    {
        type(R.id.tietCompanyCode, company);
        type(R.id.tietUsername, user);
        type(R.id.tietPassword, password);
        // Only types the three fields and taps login. Callers wait for the main menu themselves,
        // since the login answer arrives later.
        click(R.id.btnLogin);
    }

    /**
     * A tag held to the phone while a screen is shown, as Android delivers it: the activity is
     * paused, gets the tag intent, and resumes (screens read the tag in onResume).
     */
    public void scanTagWhileShown(byte[] id)
    {
        // Only after resume() does the shown screen act on the intent; scanTag alone leaves the
        // tag unread by screens that look in onResume.
        controller.pause();
        scanTag(id);
        controller.resume();
        idle();
    }

    /**
     * From the main menu: the clients tab, then a tap on the client; answers the client menu.
     */
    public ClientNavigationFragment openClient(int clientId)
    {
        ((ViewGroup) view(R.id.toolbarBottom)).getChildAt(2).performClick();
        // Child 2 of the bottom toolbar is the clients tab; MainMenuTest checks that tab order.
        NavigationFragment main = (NavigationFragment) shown();
        // clients(main) is looked up again each round, because the list page and its adapter
        // appear only after the tab change and the client request's answer.
        await(() -> clients(main) != null && clients(main).getAdapter() != null && clients(main).getAdapter().getCount() > 0);
        ListView clients = clients(main);
        // Every row whose client id matches is clicked, with no row view passed. If none matches,
        // nothing is clicked and the await below fails after ten seconds.
        for (int i = 0; i < clients.getAdapter().getCount(); i++)
            if (((ClientEntity) clients.getAdapter().getItem(i)).getID() == clientId)
                clients.performItemClick(null, i, i);
        await(() -> destination() == R.id.clientNavigationFragment);
        return (ClientNavigationFragment) shown();
    }

    private static ListView clients(NavigationFragment main)
    {
        Fragment page = main.getCurrentFragment();
        // Returns null while the menu's current page is not the client list or has no view yet.
        // That keeps the await above from failing on a null.
        return page instanceof ClientListFragment && page.getView() != null ? page.getView().findViewById(R.id.list_generic_view) : null;
    }

    /**
     * The network is there: queued writes (sent through WorkManager when an earlier request found
     * no connection) may run.
     */
    public static boolean networkUp()
    {
        try
        {
            // Marks the constraints of every enqueued work item as met through the WorkManager
            // test driver. It always returns true so it can sit inside a condition, and a failing
            // query is rethrown as AssertionError.
            for (WorkInfo info : WorkManagerUtils.getWorkManager().getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get())
                WorkManagerTestInitHelper.getTestDriver(MainApp.getInstance()).setAllConstraintsMet(info.getId());
            return true;
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * The stand-in's seed data (stubs/server/data.json), to change before new AppDriver(data).
     */
    public static JsonObject seedData() throws IOException
    {
        // The path is relative to the working directory, so it resolves only when tests run from
        // the directory that holds stubs/.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Path writeTemp(JsonObject data) throws IOException
    {
        // A new temp file on each call, holding the JSON text encoded as UTF-8.
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The text of the app's latest toast (ToastUtil's own layout).
     */
    public static String lastToast()
    {
        // Reads the text view inside the latest toast's own view. It throws if no toast was shown
        // or if that view has no toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
