/*
 * Wraps an activity's support FragmentManager so that screens and dialogs can be opened by an
 * integer reference. attach must be called first. Until then, activity is null: showFragment and
 * showDialog only build and return the fragment without showing it, and goBack and refresh do
 * nothing. Screens replace one another in the single container, each tagged with its reference,
 * and may be put on the back stack. goBack pops the stack or finishes the activity, while refresh
 * only pops.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import se.priratia.fragments.management.IBaseFragment;

/**
 * Shows an activity's screens and dialogs by reference number in one container: the subclass
 * builds them (getFragment, getDialogFragment) and hands them their arguments (setUpFragment,
 * setUpDialogFragment). A screen is returned before its view exists, so callers can still set its
 * listeners.
 */
public abstract class FragmentOrganizer {

    /**
     * Both fields are set by attach; before that they are null and 0.
     */
    private FragmentActivity activity;
    private int containerId;

    /**
     * May return null for an unknown reference, in which case the show methods show nothing and
     * return null.
     */
    public abstract DialogFragment getDialogFragment(int fragmentReference);

    /**
     * The returned object must also be a Fragment, because showFragment casts it for the
     * transaction.
     */
    public abstract IBaseFragment getFragment(int fragmentReference);

    public abstract void setUpDialogFragment(DialogFragment fragment, Bundle bundle);

    /**
     * Always receives a non-null Bundle: an empty one when the caller passed null.
     */
    public abstract void setUpFragment(IBaseFragment fragment, Bundle bundle);

    /**
     * The activity whose container (a view id) shows the screens.
     */
    public void attach(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Replaces the shown screen; with addToBackStack the back button returns to it.
     */
    public IBaseFragment showFragment(int fragmentReference, Bundle bundle, boolean addToBackStack) {
        IBaseFragment fragment = getFragment(fragmentReference);
        if (fragment == null || activity == null)
            return fragment;

        setUpFragment(fragment, bundle == null ? new Bundle() : bundle);
        FragmentManager manager = activity.getSupportFragmentManager();
        // The reference as text becomes the tag, so reference 6 is tagged "6". replace removes
        // whatever the container held before.
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(containerId, (Fragment) fragment, String.valueOf(fragmentReference));
        // Without this back-stack entry, goBack cannot return to the screen that was replaced.
        if (addToBackStack)
            transaction.addToBackStack(String.valueOf(fragmentReference));
        // commit schedules the change rather than running it at once, and it throws if the
        // activity has already saved its state.
        transaction.commit();
        return fragment;
    }

    public DialogFragment showDialog(int fragmentReference) {
        return showDialog(fragmentReference, new Bundle());
    }

    public DialogFragment showDialog(int fragmentReference, Bundle bundle) {
        DialogFragment dialog = getDialogFragment(fragmentReference);
        if (dialog == null || activity == null)
            return dialog;

        setUpDialogFragment(dialog, bundle == null ? new Bundle() : bundle);
        // The tag is "dialog" plus the reference, for example dialog11, which keeps dialog tags
        // apart from the bare-number screen tags.
        dialog.show(activity.getSupportFragmentManager(), "dialog" + fragmentReference);
        return dialog;
    }

    /**
     * Back to the previous screen; the activity closes when there is none.
     */
    public void goBack() {
        if (activity == null)
            return;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pops one entry per call, asynchronously. The activity finishes only when the current
        // screen was not added to the back stack.
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else
            activity.finish();
    }

    /**
     * Back to the previous screen, which draws itself anew from its data.
     */
    public void refresh() {
        // Unlike goBack, this never finishes the activity: with an empty back stack nothing
        // happens.
        if (activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
            activity.getSupportFragmentManager().popBackStack();
    }
}
