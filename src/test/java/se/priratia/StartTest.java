/*
 * Launches MainActivity with no backend set up and checks that the main nav graph starts on the
 * login screen. That screen must have its company, user and password fields and a visible login
 * button. It also checks that the R classes in se.priratia and se.priratia.mobilomsorg give the
 * same id for app_name.
 */
package se.priratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import se.priratia.fragments.LoginFragment;
import se.priratia.mobilomsorg.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherShowsTheLoginScreen()
    {
        // setup() runs the activity to resumed, and the idle runs the navigation and fragment work
        // it left on the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fNavHostFragment);
        // The nav controller's current destination is compared by id, independent of which
        // fragment class is on top.
        assertEquals(R.id.loginFragment, host.getNavController().getCurrentDestination().getId());
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof LoginFragment);

        // requireView throws if the login fragment has no view, which fails the test before the
        // field checks run.
        View view = shown.requireView();
        assertNotNull(view.findViewById(R.id.tietCompanyCode));
        assertNotNull(view.findViewById(R.id.tietUsername));
        assertNotNull(view.findViewById(R.id.tietPassword));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnLogin).getVisibility());
        // One resource set, R in both packages.
        assertEquals(se.priratia.R.string.app_name, R.string.app_name);
    }
}
