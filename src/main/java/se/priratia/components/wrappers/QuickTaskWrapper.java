/*
 * Opens a visit in the client menu, either from a scanned tag or as a new visit for the selected
 * client. It stores the visit, and for scans also the client, in MainApp's shared data, and for
 * scans sets TaskDetailsFragment's pending tag, before asking a TaskOpener or navigating. openTask
 * forwards to startQuickTask. startTask and planTask both go through openNewTask and differ only
 * in the plan flag.
 */
package se.priratia.components.wrappers;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import se.priratia.MainActivity;
import se.priratia.MainApp;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.fragments.menus.mainmenu.NavigationFragmentDirections;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.NavUtils;
import se.priratia.viewmodels.TaskInformationViewModel;

/**
 * Starts a visit from a scanned tag: the visit the tag belongs to, or for an unplanned start a new
 * visit for the client with that tag. The visit and its client become the current ones and the
 * client menu opens on its visit tab with the tag, where the visit is started or registered.
 */
public class QuickTaskWrapper {

    /**
     * The client menu, which opens a visit on its visit tab.
     */
    public interface TaskOpener {
        /**
         * Every call in this class passes null after storing the visit in shared data.
         */
        void openTaskDetails(String taskId);
    }

    private final Context context;
    private final MainActivity mainActivity;
    /**
     * Null outside the client menu. This decides whether startQuickTask asks this menu or uses the
     * navigation controller.
     */
    private final Fragment clientNavigation;
    private final String caller;

    /**
     * @param clientNavigation The client menu when the scan happened there, otherwise null.
     * @param caller           The calling screen, passed on as the navigation source.
     */
    public QuickTaskWrapper(Context context, MainActivity mainActivity, Fragment clientNavigation, String caller) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.clientNavigation = clientNavigation;
        this.caller = caller;
    }

    /**
     * Forwards unchanged to startQuickTask.
     */
    public void openTask(MainActivity activity, String tag, boolean groupActivity, TaskInformationViewModel.TaskSelectionOtions option) {
        startQuickTask(activity, tag, groupActivity, option);
    }

    /**
     * A new unplanned visit for the selected client, starting now, opened on the visit tab.
     */
    public void startTask() {
        openNewTask(false);
    }

    /**
     * A new visit for the selected client to plan, opened on the visit tab where its time is set
     * and saved.
     */
    public void planTask() {
        openNewTask(true);
    }

    private void openNewTask(boolean plan) {
        MainApp app = MainApp.getInstance();
        ClientEntity client = app.getSharedData().getClient();
        // With no selected client, nothing is created or opened.
        if (client == null)
            return;
        // With no current user, the visit has no resource id.
        Integer resourceId = app.getCurrentUser() != null ? app.getCurrentUser().getID() : null;
        app.getSharedData().task = new TaskEntity(client.getID(), context.getString(R.string.unplanned_visit), client.getFirstName(),
                client.getLastName(), "", resourceId, client.getBarcodeTag(), client.getRfidTag());
        app.getSharedData().task.setPlanTask(plan);
        // The group is the first id in the comma-separated list. For example, "12, 7" gives 12.
        app.getSharedData().task.setGroupID(Integer.parseInt(client.getCommonGroups().split(",")[0].trim()));
        // If clientNavigation is not a TaskOpener, the visit stays stored in shared data but
        // nothing opens.
        if (clientNavigation instanceof TaskOpener)
            ((TaskOpener) clientNavigation).openTaskDetails(null);
    }

    public void startQuickTask(MainActivity activity, String tag, boolean groupActivity, TaskInformationViewModel.TaskSelectionOtions option) {
        // A null activity or tag is ignored without a message.
        if (activity == null || tag == null)
            return;

        MainApp app = MainApp.getInstance();
        // START_UNPLANED skips the lookup, so a new visit is made even when the tag has an active
        // visit.
        TaskEntity task = option == TaskInformationViewModel.TaskSelectionOtions.START_UNPLANED ? null : app.findActiveTaskByRfid(tag);
        ClientEntity client;

        if (task != null) {
            // For a found visit, the client comes from the visit's client id, not from the tag.
            client = app.getClientById(task.getClientID());
        } else {
            client = app.getClientByRfid(tag);
            // An unknown tag shows an error and stores nothing.
            if (client == null) {
                activity.showErrorToast(context.getString(R.string.tag_unknown));
                return;
            }
            Integer resourceId = app.getCurrentUser() != null ? app.getCurrentUser().getID() : null;
            task = new TaskEntity(client.getID(), context.getString(R.string.unplanned_visit), client.getFirstName(),
                    client.getLastName(), "", resourceId, client.getBarcodeTag(), client.getRfidTag());
        }

        app.getSharedData().task = task;
        app.getSharedData().setClient(client);
        // The pending scan flag and tag are set before any opening or navigation, so the visit tab
        // finds them when it opens.
        TaskDetailsFragment.setPendingTagScan(true);
        TaskDetailsFragment.setPendingScannedTag(tag);

        // Within the client menu the visit opens on its visit tab.
        if (clientNavigation != null) {
            if (clientNavigation instanceof TaskOpener)
                ((TaskOpener) clientNavigation).openTaskDetails(null);
            return;
        }

        // This point is reached only outside a client menu that was passed in.
        NavController navController = Navigation.findNavController(activity, R.id.fNavHostFragment);
        // A screen of the client menu that did not hand the menu on: the menu shown opens the visit.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fNavHostFragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // If the current destination is neither screen, nothing opens, although the visit and the
        // pending tag are already stored.
        if (NavUtils.isCurrentDestination(navController, R.id.clientNavigationFragment) && shown instanceof TaskOpener) {
            ((TaskOpener) shown).openTaskDetails(null);
        } else if (NavUtils.isCurrentDestination(navController, R.id.navigationFragment)) {
            // The client menu receives the tag, the visit-tab flag, the group-activity flag and
            // the caller as its navigation source.
            navController.navigate(NavigationFragmentDirections.toClientNavigationFragment()
                    .setScannedTag(tag)
                    .setShowVisitTab(true)
                    .setGroupActivity(groupActivity)
                    .setNavigationSource(caller));
        }
    }
}
