/*
 * Shows a client's screens as pages of a ViewPager, with a bottom toolbar that has one button per
 * page. onCreate filters the five tab ids through isTabVisible into visibleTabIds. onCreateView
 * then builds one toolbar button per visible id, and onViewCreated builds one page fragment per
 * visible id. Because all three lists follow the same order, a list index is both the pager
 * position and the toolbar position, and selectTab turns a tab id into that position. Selecting
 * the notes or client page writes audit log entries. addTaskDetailsTab can later put the visit tab
 * in front of all three lists at once.
 */
package se.priratia.fragments.menus.clientmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import se.priratia.adapters.BaseFragmentViewPagerAdapter;
import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.components.toolbars.ToolbarBottom;
import se.priratia.components.wrappers.QuickTaskWrapper;
import se.priratia.entities.BaseEntity;
import se.priratia.entities.ClientEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.clientmenu.documentation.ClientDocumentationFragment;
import se.priratia.fragments.menus.clientmenu.taskdetails.TaskDetailsFragment;
import se.priratia.fragments.menus.mainmenu.NavigationFragment;
import se.priratia.journal.utils.SharedDataUtil;
import se.priratia.listeners.OnSignItErrorListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.AuditLog;
import se.priratia.logging.LogActionCreator;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.ClientNavigationViewModel;
import se.priratia.viewmodels.MainActivityViewModel;

public class ClientNavigationFragment extends BaseFragment implements QuickTaskWrapper.TaskOpener {
    /**
     * Tab ids name tabs, not pager positions, because hidden tabs are left out. For example, a
     * non-group client opened with tabindex 2, no show_visit_tab flag and the calendar off gets
     * visibleTabIds [1, 2, 3], so TAB_CLIENT sits at position 1.
     */
    private static final int TAB_SEND_INFO = 0;
    private static final int TAB_VISIT_LIST = 1;
    private static final int TAB_CLIENT = 2;
    private static final int TAB_NOTES = 3;
    private static final int TAB_CALENDAR = 4;

    /**
     * Parallel to visibleTabIds: index i of fragments, buttons and visibleTabIds all describe the
     * same tab.
     */
    private List<BaseFragment> fragments;
    private List<ButtonToolbarBottom> buttons;
    private final int [] allTabIds = new int[] {
            TAB_SEND_INFO,
            TAB_VISIT_LIST,
            TAB_CLIENT,
            TAB_NOTES,
            TAB_CALENDAR
    };

    /**
     * Set in onCreate and replaced by a longer copy in addTaskDetailsTab; indexOfTab and onResume
     * read positions from it.
     */
    private List<Integer> visibleTabIds;
    private ToolbarBottom bottomToolbar;
    private ViewPager viewPager;
    private OnSignItErrorListener signItErrorListener;
    private MainActivityViewModel mainViewModel;
    /**
     * Scoped to this fragment in onViewCreated, so it stays null until the first view has been
     * created.
     */
    ClientNavigationViewModel navigationViewModel;
    /**
     * Set once a TaskDetailsFragment page exists, so ensureTaskDetailsTab does not add a second
     * one.
     */
    boolean visitTabShown;

    /**
     * Returns the tab id passed as "tabindex". When there are no arguments, or the key is missing,
     * the result is 0, which is TAB_SEND_INFO.
     */
    private int getTabIndex() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getInt("tabindex") : 0;
    }

    private void observeNavigation() {
        // A non-blank message opens the error dialog and is then cleared. Because LiveData hands
        // its last value to each new observer, a message left in place would be shown again when
        // the view is recreated.
        mainViewModel.getMessage().observe(this.getViewLifecycleOwner(), errorMessage -> {
            if (!Utils.isBlank(errorMessage)) {
                Navigation.findNavController(this.requireActivity(), R.id.fNavHostFragment)
                        .navigate(ClientNavigationFragmentDirections.actionToErrorDialog(errorMessage));
                mainViewModel.clearMessage();
            }
        });
    }

    private void createFragments() {
        // Maps each visible tab id, in order, to a new page fragment. Only the client page gets
        // listeners, which either navigate through the activity's nav host or switch tabs here.
        fragments = FPUtils.map(visibleTabIds, new FPUtils.MapFunction<Integer, BaseFragment>() {
            @Override
            public BaseFragment apply(Integer tabId) {
                switch (tabId) {
                    case TAB_SEND_INFO:
                        // Records that the visit tab already exists, so ensureTaskDetailsTab
                        // leaves the lists unchanged.
                        visitTabShown = true;
                        return new TaskDetailsFragment();
                    case TAB_VISIT_LIST:
                        return new ClientVisitsFragment();
                    case TAB_CLIENT:
                        ClientStartFragment fragment = new ClientStartFragment();
                        fragment.setOnImplementationPlanClickListener(() ->
                                Navigation.findNavController(getActivity(), R.id.fNavHostFragment)
                                        .navigate(ClientNavigationFragmentDirections.actionToImplementationPlanMenuFragment())
                        );
                        fragment.setOnAttachmentClickListener((attachmentId, contentType, fileName) -> {
                            // Skips navigation when the fragment is no longer attached to an
                            // activity, since the nav controller is looked up through the
                            // activity.
                            if (getActivity() == null) {
                                return;
                            }
                            Navigation.findNavController(getActivity(), R.id.fNavHostFragment)
                                    .navigate(ClientNavigationFragmentDirections.actionToFileAttachmentFragment(attachmentId,
                                            contentType, fileName));
                        });
                        fragment.setOnHealthplanClickListener(healthplanId -> {
                            if (getActivity() == null) {
                                return;
                            }
                            Navigation.findNavController(getActivity(), R.id.fNavHostFragment)
                                    .navigate(ClientNavigationFragmentDirections.actionToHealthplanFragment(healthplanId));
                        });
                        fragment.setOnShowNotesListener(() -> {
                            // Switches to the notes page and then closes the navigation view
                            // model.
                            selectTab(TAB_NOTES);
                            navigationViewModel.close();
                        });
                        fragment.setOnConnectedNotesClickListener(noteFiles -> {
                            // A single connected note is opened directly, several are offered in a dialog
                            if (noteFiles.size() == 1) {
                                // Storing the note id triggers the selectedIndex observer set up
                                // in onViewCreated, which switches to the notes tab if the view is
                                // resumed.
                                navigationViewModel.setSelectedIndex(noteFiles.get(0)
                                        .getNoteId());
                            } else {
                                Navigation.findNavController(requireActivity(), R.id.fNavHostFragment)
                                        .navigate(R.id.dialogSelectConnectedNote);
                                // The list is stored in navigationViewModel after the dialog
                                // destination has been navigated to.
                                navigationViewModel.setNoteFiles(noteFiles);
                            }
                        });
                        fragment.setOnFormsClickListener(() -> {
                            Navigation.findNavController(requireActivity(), R.id.fNavHostFragment)
                                    .navigate(ClientNavigationFragmentDirections.actionToFormsFragment());
                        });
                        return fragment;
                    case TAB_CALENDAR:
                        return new ClientCalendarFragment();
                    case TAB_NOTES:
                        return new ClientDocumentationFragment();
                    default:
                        return null;
                }
            }
        });
    }

    private void createButtons() {
        // Builds the toolbar buttons in the same order as the pages. Each button gets its tab id
        // and a visibility flag that is recomputed from the current arguments.
        buttons = FPUtils.map(visibleTabIds, new FPUtils.MapFunction<Integer, ButtonToolbarBottom>() {
            @Override
            public ButtonToolbarBottom apply(Integer tabId) {
                switch (tabId) {
                    case TAB_SEND_INFO:
                        return new ButtonToolbarBottom(
                                getContext(),
                                isTabVisible(TAB_SEND_INFO),
                                TAB_SEND_INFO,
                                R.string.tab_visit,
                                R.drawable.tab_client_visit);
                    case TAB_VISIT_LIST:
                        return new ButtonToolbarBottom(
                                getContext(),
                                isTabVisible(TAB_VISIT_LIST),
                                TAB_VISIT_LIST,
                                R.string.tab_visit_list,
                                R.drawable.toolbar_bottom_button_clientlist_selector);
                    case TAB_CLIENT:
                        return new ButtonToolbarBottom(
                                getContext(),
                                isTabVisible(TAB_CLIENT),
                                TAB_CLIENT,
                                R.string.client_info,
                                R.drawable.tab_client_info);
                    case TAB_NOTES:
                        // The title reads "work notes" when there is no user or the user's journal
                        // config is off, and "notes" otherwise.
                        int titleId = mainApp.getCurrentUser() == null ||
                                !mainApp.getCurrentUser().getConfigs().isJournal()
                                        ? R.string.tab_work_notes
                                        : R.string.tab_notes;
                        return new ButtonToolbarBottom(
                                getContext(),
                                isTabVisible(TAB_NOTES),
                                TAB_NOTES,
                                titleId,
                                R.drawable.tab_client_notes);
                    case TAB_CALENDAR:
                        return new ButtonToolbarBottom(
                                getContext(),
                                isTabVisible(TAB_CALENDAR),
                                TAB_CALENDAR,
                                R.string.tab_calendar,
                                R.drawable.toolbar_bottom_button_calendar_selector);
                    default:
                        return null;
                }
            }
        });
    }

    private void setupBottomToolbar() {
        // Hands the button list to the toolbar, together with the text and icon size dimensions,
        // and stretches the toolbar to the full width.
        bottomToolbar.setButtons(
                buttons,
                true,
                R.dimen.size_text_very_small_11,
                R.dimen.icon_size_very_small_12,
                R.dimen.icon_size_very_small_12);
        bottomToolbar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void createSignItErrorListener() {
        signItErrorListener = new NavigationErrorListener(this);
    }

    private boolean isCalendarEnabled() {
        // True only when a user exists and the "showCalOnClient" setting is exactly the string
        // "true". A missing setting, or any other text, gives false.
        return mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getSettingsMap().get("showCalOnClient") != null && mainApp
                .getCurrentUser()
                .getSettingsMap().get("showCalOnClient").equals("true");
    }

    private boolean isTabVisible(int tabId) {
        // For TAB_SEND_INFO, group activity is not checked. The visit tab is shown when
        // show_visit_tab is set or when the starting tab is not TAB_CLIENT. With no arguments the
        // starting tab is 0, so the visit tab is shown. The other tabs are hidden in group
        // activities, and the calendar also needs isCalendarEnabled.
        switch (tabId) {
            case TAB_SEND_INFO:
                Bundle bundle = getArguments();
                return (bundle != null ? bundle.getBoolean("show_visit_tab", false) : false) ||
                        getTabIndex() != TAB_CLIENT;
            case TAB_CALENDAR:
                return !isGroupActivity() && isCalendarEnabled();
            case TAB_NOTES:
                return !isGroupActivity();
            case TAB_CLIENT:
                return !isGroupActivity();
            case TAB_VISIT_LIST:
                return !isGroupActivity();
            default:
                return true;
        }
    }

    private void addTaskDetailsTab() {
        // Needs non-null arguments. Setting show_visit_tab makes isTabVisible(TAB_SEND_INFO) true,
        // which the new button's visibility flag relies on.
        Bundle bundle = getArguments();
        bundle.putBoolean("show_visit_tab", true);
        setArguments(bundle);

        // Each list is copied and the visit tab is put first, so every earlier tab moves up one
        // position. For example, [1, 2, 3] becomes [0, 1, 2, 3].
        LinkedList<BaseFragment> fragmentList = new LinkedList<>(fragments);
        fragmentList.addFirst(new TaskDetailsFragment());
        fragments = fragmentList;

        LinkedList<ButtonToolbarBottom> buttonsList = new LinkedList<>(buttons);
        // Without a context no button can be built, so the method logs and returns here. At that
        // point fragments already has the new page, but buttons and visibleTabIds do not.
        if (getContext() == null) {
            Logger.logInfoWithTag("ClientNavFragment", ": addTaskDetailsFragment() - Missing context");
            return;
        }
        buttonsList.addFirst(new ButtonToolbarBottom(
                getContext(),
                isTabVisible(TAB_SEND_INFO),
                TAB_SEND_INFO,
                R.string.tab_visit,
                R.drawable.tab_client_visit));
        buttons = buttonsList;

        LinkedList<Integer> visibleTabIdsList = new LinkedList<>(visibleTabIds);
        visibleTabIdsList.addFirst(TAB_SEND_INFO);
        visibleTabIds = visibleTabIdsList;

        // The pager gets a new adapter because the page list object was replaced. A limit of 4
        // keeps up to four pages on each side alive.
        viewPager.setAdapter(new BaseFragmentViewPagerAdapter<>(getChildFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(4);

        // Clears the old button views before setupBottomToolbar adds the rebuilt list.
        bottomToolbar.removeAllViews();
        setupBottomToolbar();

        visitTabShown = true;
    }

    /**
     * Linear search for the tab id. It returns -1 when the tab is hidden, and selectTab treats
     * that as a failure.
     */
    private int indexOfTab(int tabId) {
        for (int index = 0; index < visibleTabIds.size(); index++) {
            if (tabId == visibleTabIds.get(index)) {
                return index;
            }
        }
        return -1;
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }

    /**
     * Reads the "group_activity" argument. Without arguments the result is false.
     */
    public boolean isGroupActivity() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getBoolean("group_activity", false) : false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pages are made once: a view made anew (back from another screen) gets the same
        // pages back from the child fragment manager when the pager restores its state.
        if (fragments == null) {
            createFragments();
        }
        // Sets the activity window to pan, not resize, when the soft keyboard opens.
        getMainActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        navigationViewModel = new ViewModelProvider(this).get(ClientNavigationViewModel.class);
        // A save event always brings the user back to the client tab.
        navigationViewModel.getSaveEvent().observe(
                this.getViewLifecycleOwner(), v -> selectTab(TAB_CLIENT));
        navigationViewModel.getSelectedIndex().observe(this.getViewLifecycleOwner(), fileId -> {
            // The view is only STARTED when LiveData first hands the stored value to this
            // observer, so a value left from before does not switch tabs on its own. Only new
            // values set while the view is resumed do.
            if (this.getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                selectTab(TAB_NOTES);
            }
        });

        // The pages are hosted in the child fragment manager.
        viewPager.setAdapter(new BaseFragmentViewPagerAdapter<>(getChildFragmentManager(), fragments));

        bottomToolbar.setOnToolbarBottomClickListener(new ToolbarBottom.OnToolbarBottomClickListener() {
            @Override
            public void onToolbarBottomClick(int position) {
                // Toolbar positions match pager positions because both lists were built from
                // visibleTabIds.
                viewPager.setCurrentItem(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(final int position) {
                // Keeps the toolbar highlight in step with swipes as well as taps.
                bottomToolbar.setSelectedPosition(position);
                resetToolbar();

                // Ignores positions beyond the page list.
                if (fragments.size() <= position) {
                    return;
                }

                Fragment fragment = fragments.get(position);
                // On the visit page, the toolbar back button is turned off and the page is told
                // that it was selected.
                if (fragment instanceof TaskDetailsFragment) {
                    ((BaseFragment) fragment).setToolbarBackEnabled(false);
                    ((TaskDetailsFragment) fragment).onTabSelected();
                } else {
                    // No audit entry is written when no entity is selected.
                    BaseEntity entity = SharedDataUtil.getSelectedEntity();
                    if (fragment instanceof ClientDocumentationFragment) {
                        if (entity != null) {
                            // Records that the notes tab was used. The selected entity's id is
                            // passed in both id positions.
                            LogActionCreator.getInstance(requireContext()).sendLogEntry(
                                    AuditLog.Operation.USED,
                                    getString(R.string.navigate_tab_journal),
                                    AuditLog.LogType.NOTE.getValue(),
                                    (Integer) entity.getID(),
                                    (Integer) entity.getID(),
                                    null);

                            // A second entry, for reading the journal, is logged only when the
                            // documentation fragment shows its journal page.
                            if (((ClientDocumentationFragment) fragment).isJournalPageShown()) {
                                LogActionCreator.getInstance(requireContext()).sendLogEntry(
                                        AuditLog.Operation.USED,
                                        getString(R.string.read_journal),
                                        AuditLog.LogType.JOURNAL.getValue(),
                                        null,
                                        null,
                                        null);
                            }
                        }
                    } else if (fragment instanceof ClientStartFragment && entity != null) {
                        // Records that the client info tab was used, with the entity id in the
                        // second id position only.
                        LogActionCreator.getInstance(requireContext()).sendLogEntry(
                                AuditLog.Operation.USED,
                                getString(R.string.navigate_tab_customer_info),
                                AuditLog.LogType.VIEW.getValue(),
                                null,
                                (Integer) entity.getID(),
                                null);
                    }
                }
            }
        });


        observeNavigation();
        createSignItErrorListener();
        // If the requested tab is hidden, selectTab returns false and the pager stays on its
        // current page.
        selectTab(getTabIndex());
    }

    public void goBack2() {
        // Asks the main navigation screen to reload when it resumes, then leaves this screen.
        NavigationFragment.requestReloadOnResume();
        navigateBack();
    }

    /**
     * Sets the pending-open flag and task id on TaskDetailsFragment first, then makes sure the
     * visit tab exists, and finally switches to it.
     */
    public void openTaskDetails(String taskId) {
        TaskDetailsFragment.setPendingOpen(true);
        TaskDetailsFragment.setPendingTaskId(taskId);
        ensureTaskDetailsTab();
        selectTab(TAB_SEND_INFO);
    }

    /**
     * Returns false when the tab is hidden. Otherwise it highlights the toolbar button right away,
     * while the pager moves without animation on the next layout pass.
     */
    public boolean selectTab(final int tabId) {
        final int position = indexOfTab(tabId);
        if (position < 0) {
            return false;
        }

        // The page is switched only after the pager has been laid out
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewPager.setCurrentItem(position, false);
                // The listener removes itself, so it moves the pager only once.
                viewPager.removeOnLayoutChangeListener(this);
            }
        };
        viewPager.addOnLayoutChangeListener(listener);
        // Asks for a layout pass so the listener gets called.
        viewPager.requestLayout();
        bottomToolbar.setSelectedPosition(position);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // New intents delivered to this screen are passed on to the NFC handler.
        handleNfcIntent(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before any view exists, from the arguments and user settings. createButtons and
        // createFragments both depend on it.
        visibleTabIds = FPUtils.filter(
                FPUtils.toIntegerList(allTabIds),
                new FPUtils.PredicateFunction<Integer>() {
                    @Override
                    public boolean test(Integer id) {
                        return isTabVisible(id);
                    }
                });
        // Scoped to the activity, so messages are shared with the other screens of that activity.
        mainViewModel = new ViewModelProvider(getMainActivity()).get(MainActivityViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_client_navigation, container, false);

        bottomToolbar = rootView.findViewById(R.id.toolbarBottom);
        // Buttons are rebuilt each time the view is created, while the pages are kept, as
        // onViewCreated explains.
        createButtons();
        setupBottomToolbar();

        viewPager = rootView.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side alive; addTaskDetailsTab raises this to 4.
        viewPager.setOffscreenPageLimit(3);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selected client is cleared when this override runs.
        mainApp.getSharedData().setClient(null);
    }

    public void ensureTaskDetailsTab() {
        // Returns at once if the visit tab is already known to exist. If a TaskDetailsFragment
        // page is found but not flagged, only the flag is set, and the tab is added only when no
        // such page exists.
        if (visitTabShown) {
            return;
        }

        boolean tabFound = FPUtils.anyMatch(
                fragments,
                new FPUtils.PredicateFunction<BaseFragment>() {
                    @Override
                    public boolean test(BaseFragment fragment) {
                        return fragment instanceof TaskDetailsFragment;
                    }
                }
        );
        if (!tabFound) {
            addTaskDetailsTab();
        } else {
            visitTabShown = true;
        }
    }

    public Fragment getCurrentFragment() {
        // Uses the pager's current position as an index into fragments, which works because both
        // follow the same order.
        return fragments.get(viewPager.getCurrentItem());
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));

        // Runs only when a client is loaded. It walks visibleTabIds to find the notes tab's
        // position and puts the client's new-note count on that button as a badge. For example,
        // with visibleTabIds [0, 1, 2, 3] the counter reaches 3.
        if (mainApp.getSharedData().getClientLiveData().getValue() != null) {
            int counter = 0;
            for (Integer id : visibleTabIds) {
                if (id == TAB_NOTES &&
                        mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isWorkNotesEnabled()) {
                    bottomToolbar.setBadgeCount(
                            counter,
                            mainApp.getSharedData().getClientLiveData().getValue().getNewNotes());
                    break;
                }
                ++counter;
            }
        }
    }

    /**
     * A group activity's visit tab shows no client.
     */
    public boolean isClientInfoHidden() {
        return isGroupActivity();
    }

    /**
     * Reloads the visit list after the visit tab changed a visit.
     */
    public void refreshTaskList() {
        // Does nothing before onViewCreated has created the view model.
        if (navigationViewModel != null)
            navigationViewModel.refresh();
    }

    public int getPageCount() {
        // Counts the pages, including a visit tab added later.
        return fragments.size();
    }
}
