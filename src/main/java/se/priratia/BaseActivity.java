/*
 * Ties the user session to the shared MainApp instance and the LogOutTimerUtil timer. startSession
 * starts the session services, the inactivity timer and the reminder task on the app handler, and
 * user touches restart the timer. When the timer runs out, onTimeout sets the ready state.
 * finishLogout and resetApp stop the timer and reset the session, then go to the login screen or
 * restart the activity. The subclass supplies NFC, drawer and overlay handling through the
 * abstract hooks, and the navigation callbacks route to those hooks.
 */
package se.priratia;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import se.priratia.mobilomsorg.R;
import se.priratia.utils.LogOutTimerUtil;
import se.priratia.utils.UserSessionUtil;

/**
 * Base of MainActivity: the session (start, inactivity timeout, logout) and the screen chrome that
 * the fragments switch on and off.
 */
public abstract class BaseActivity extends AppCompatActivity implements LogOutTimerUtil.LogOutListener
{
    public abstract Context getContext();

    public abstract void initSessionServices();

    public abstract void initNfcAdapter();

    public abstract void enableNfcForegroundIfAvailable();

    public abstract void setDrawerLocked(boolean locked);

    public abstract void hideLoadingOverlay();

    public abstract void disableNfcForegroundDispatch();

    /**
     * Minutes of inactivity before the user is logged out.
     */
    public void setSessionTimeout(int minutes)
    {
        // The L suffix makes the product a long, so 30 minutes gives 30 * 60 * 1000 = 1 800 000
        // ms.
        LogOutTimerUtil.setTimeout(minutes * 60 * 1000L);
    }

    /**
     * Called once the login is complete: session services, the inactivity timer and the task step
     * reminders start.
     */
    public void startSession()
    {
        initSessionServices();
        UserSessionUtil.startSessionTimer(this, true);
        MainApp app = MainApp.getInstance();
        // Removing the task before posting it means a repeated startSession leaves one queued
        // reminder task, not two.
        app.handler.removeCallbacks(app.reminderTask);
        app.handler.post(app.reminderTask);
    }

    /**
     * A touch while a session runs (its last activity is set) starts the inactivity timer anew.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // The timer restarts only while the refresh interval is positive; with 0 or less, touches
        // leave it alone.
        if (MainApp.getInstance().getRefreshInterval() > 0)
            UserSessionUtil.startSessionTimer(this, true);
    }

    /**
     * The inactivity timer ran out: the ready state tells MainActivity to show the logout dialog.
     */
    @Override
    public void onTimeout()
    {
        MainApp.getInstance().setReadyState(true);
    }

    public void logout(boolean shouldLogout)
    {
        // Only stops the inactivity timer; the session data and the reminder task stay until
        // finishLogout or resetApp.
        LogOutTimerUtil.stopTimer();
    }

    /**
     * Ends the session and returns to the login screen, the start destination of the graph.
     */
    public void finishLogout()
    {
        // The timer and pending reminder posts are stopped before the session data is reset.
        LogOutTimerUtil.stopTimer();
        MainApp app = MainApp.getInstance();
        app.handler.removeCallbacks(app.reminderTask);
        app.resetSession();
        // Requires the fragment at fNavHostFragment to be an attached NavHostFragment; otherwise
        // the cast or the getNavController call throws.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fNavHostFragment);
        NavController navController = host.getNavController();
        // Popping up to the graph's own id, inclusive, empties the back stack, so Back from the
        // login screen cannot return to screens of the ended session.
        navController.navigate(R.id.loginFragment, null,
                new NavOptions.Builder().setPopUpTo(navController.getGraph().getId(), true).build());
    }

    /**
     * Starts the app anew from its launcher screen, with a fresh session.
     */
    public void resetApp()
    {
        LogOutTimerUtil.stopTimer();
        MainApp.getInstance().resetSession();
        // getClass() restarts the concrete subclass, not BaseActivity.
        Intent intent = new Intent(this, getClass());
        // CLEAR_TASK with NEW_TASK removes the task's existing activities and starts the new
        // instance as its root; finish() then ends this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The main menu is shown: the login's loading overlay is done with.
     */
    public void onNavigationViewCreated()
    {
        hideLoadingOverlay();
    }

    /**
     * The main menu reads client tags while it is in front.
     */
    public void onNavigationResumed()
    {
        enableNfc();
    }

    public void onNavigationPaused()
    {
        disableNfcForegroundDispatch();
    }

    public void refreshNavigation()
    {
        invalidateOptionsMenu();
    }

    public void onNavigatedToClient()
    {
        hideLoadingOverlay();
    }

    public boolean canUseNfc()
    {
        return MainApp.getInstance().isNfcAvailable();
    }

    public void enableNfc()
    {
        // The adapter is set up before foreground dispatch is enabled, because enabling relies on
        // it.
        initNfcAdapter();
        enableNfcForegroundIfAvailable();
    }

    public void hideKeyboard()
    {
        // getCurrentFocus() is null when no view has focus, and it is passed on as is.
        MainApp.getInstance().hideKeyboard(this, getCurrentFocus());
    }

    public void hideActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is null when the theme has no action bar.
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * The main menu shows its own tabs; screens outside it have no bottom navigation to hide.
     */
    public void hideBottomNavigation()
    {
    }

    /**
     * The chat lives in the end drawer, so hiding it locks the drawer closed.
     */
    public void setChatHidden(boolean hidden)
    {
        // hidden true locks the drawer; false unlocks it.
        setDrawerLocked(hidden);
    }
}
