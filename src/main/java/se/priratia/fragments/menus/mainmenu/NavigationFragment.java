/*
 * Hosts five tab pages in a ViewPager and keeps a bottom toolbar in step with whichever page is
 * showing. onCreate builds the tab fragment list, reusing instances the child fragment manager
 * already holds. onCreateView creates the toolbar buttons and looks up the views. onViewCreated
 * connects the adapter and two listeners: a toolbar click moves the pager, and a page change
 * updates the toolbar. It then opens the tab given by the "tabindex" argument. These steps must
 * run in that order, because onViewCreated needs both the fragment list and the views. A back
 * press, or a static flag read on resume, returns to the first tab.
 */
package se.priratia.fragments.menus.mainmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import se.priratia.adapters.BaseFragmentViewPagerAdapter;
import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.components.toolbars.ToolbarBottom;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.mainmenu.tasklist.TaskListFragment;
import se.priratia.logging.Analytics;
import se.priratia.logging.AuditLog;
import se.priratia.logging.LogActionCreator;
import se.priratia.mobilomsorg.R;

public class NavigationFragment extends BaseFragment {

    private ViewPager viewPager;
    private ToolbarBottom bottomToolbar;

    /**
     * The list index is the pager index: 0 tasks, 1 resources, 2 clients, 3 my page, 4 settings.
     * It must line up index for index with toolbarButtons, because a click position is used to
     * index both lists.
     */
    private LinkedList<Fragment> tabFragments;
    private LinkedList<ButtonToolbarBottom> toolbarButtons;

    // Set from elsewhere so the next resume returns to the first tab
    private static boolean reloadOnResume = false;
    /**
     * Maps a pager index to the tab id that onNewIntent checks. onCreateView assigns this identity
     * array to tabPositions, so pager index 2 gives tab id 2.
     */
    private final int[] defaultTabPositions = {0, 1, 2, 3, 4};
    private int[] tabPositions;

    /**
     * Called before one button is selected, so at most one button looks active after a click.
     */
    private void deselectAllButtons() {
        for (ButtonToolbarBottom button : toolbarButtons) {
            button.setSelected(false);
        }
    }

    /**
     * The cast relies on onCreate always putting a TaskListFragment first; restoredOr only hands
     * back a fragment of the same class. After switching tabs, the task list is also scrolled back
     * to its top.
     */
    private void resetToFirstTab() {
        selectTab(0);
        ((TaskListFragment) this.tabFragments.get(0)).scrollToPosition(0);
    }

    /**
     * The flag is static, so a request made while no instance is resumed still applies to the next
     * onResume, which clears it.
     */
    public static void requestReloadOnResume() {
        reloadOnResume = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the same list, so page N shows tabFragments.get(N).
        this.viewPager.setAdapter(new BaseFragmentViewPagerAdapter<>(this.getChildFragmentManager(), this.tabFragments));
        this.bottomToolbar.setOnToolbarBottomClickListener(new ToolbarBottom.OnToolbarBottomClickListener() {
            @Override
            public void onToolbarBottomClick(int position) {
                deselectAllButtons();
                viewPager.setCurrentItem(position);
                toolbarButtons.get(position).setSelected(true);
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This also runs after a swipe, so a swipe moves the toolbar selection just as a
                // click does.
                bottomToolbar.setSelectedPosition(position);
                resetToolbar();
                // Guards against a position past the end of the list, which would otherwise throw
                // on get.
                if (NavigationFragment.this.tabFragments.size() > position) {
                    Fragment fragment = NavigationFragment.this.tabFragments.get(position);
                    // Only BaseFragment pages are told they are shown. The staff and client list
                    // pages also write a USED audit entry of the VIEW type.
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onFragmentShown();
                        if (fragment instanceof ResourceListFragment) {
                            LogActionCreator.getInstance(requireContext()).sendLogEntry(AuditLog.Operation.USED, getString(R.string.navigate_tab_staff_list), AuditLog.LogType.VIEW.getValue(), null, null, null);
                        } else {
                            if (fragment instanceof ClientListFragment) {
                                LogActionCreator.getInstance(requireContext()).sendLogEntry(AuditLog.Operation.USED, getString(R.string.navigate_tab_customer_list), AuditLog.LogType.VIEW.getValue(), null, null, null);
                            }
                        }
                    }
                }
            }
        });
        Bundle arguments = this.getArguments();
        // A missing "tabindex" key and missing arguments both open tab 0.
        if (arguments != null) {
            this.selectTab(arguments.getInt("tabindex",0));
        } else {
            this.selectTab(0);
        }

        // The activity is told only after the adapter, listeners and first tab are in place.
        getMainActivity().onNavigationViewCreated();
    }

    public void handleBackPressed() {
        resetToFirstTab();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The current pager item is mapped through tabPositions. With the identity array, item 1
        // gives tab id 1 and is passed on. Tab ids 3 and 4 drop the intent.
        int tabPosition = this.tabPositions[this.viewPager.getCurrentItem()];
        // Only the visits, resources and clients tabs process incoming intents
        if (tabPosition == 0 || tabPosition == 2 || tabPosition == 1) {
            handleNfcIntent(intent);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is bound to this fragment's lifecycle and enabled from the start. While the
        // fragment is started, back resets to the first tab instead of leaving the screen.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                NavigationFragment.this.handleBackPressed();
            }
        });

        // The order of these additions fixes each tab's pager index.
        this.tabFragments = new LinkedList<>();
        tabFragments.add(restoredOr(new TaskListFragment()));
        tabFragments.add(restoredOr(new ResourceListFragment()));
        tabFragments.add(restoredOr(new ClientListFragment()));
        tabFragments.add(restoredOr(new MyPageFragment()));
        tabFragments.add(restoredOr(new SettingsFragment()));
    }

    // After the activity is recreated the pager shows its restored pages, not new ones.
    private Fragment restoredOr(Fragment fresh) {
        // Matching is by exact class, so the first child fragment of that class wins and the fresh
        // instance is discarded. A subclass instance does not match.
        for (Fragment fragment : getChildFragmentManager().getFragments())
            if (fragment.getClass() == fresh.getClass())
                return fragment;
        return fresh;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        // New buttons are built each time a view is created, replacing any from an earlier view.
        this.toolbarButtons = new LinkedList<ButtonToolbarBottom>();
        this.toolbarButtons.add(new ButtonToolbarBottom(this.requireContext(), 0, R.string.tab_visits, R.drawable.toolbar_bottom_button_tasks_selector));
        this.toolbarButtons.add(new ButtonToolbarBottom(this.requireContext(), 1, R.string.tab_resources, R.drawable.toolbar_bottom_button_resources_selector));
        // The clients label comes from mainApp.getLocalizedString rather than a fixed string
        // resource.
        this.toolbarButtons.add(new ButtonToolbarBottom(this.requireContext(), 2, mainApp.getLocalizedString("tab_clients", this.requireContext()), R.drawable.toolbar_bottom_button_clients_selector));
        this.toolbarButtons.add(new ButtonToolbarBottom(this.requireContext(), 3, R.string.tab_my_page, R.drawable.toolbar_bottom_button_calendar_selector));
        this.toolbarButtons.add(new ButtonToolbarBottom(this.requireContext(), 4, R.string.tab_settings, R.drawable.toolbar_bottom_button_settings_selector));
        this.tabPositions = this.defaultTabPositions;
        this.bottomToolbar = view.findViewById(R.id.toolbarBottom);
        this.bottomToolbar.setButtons(this.toolbarButtons, true, R.dimen.size_text_very_small_11, R.dimen.icon_size_very_small_12, R.dimen.icon_size_very_small_12);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the toolbar fills the width and takes the
        // height it needs.
        this.bottomToolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.viewPager = view.findViewById(R.id.viewPager);
        return view;
    }

    public Fragment getCurrentFragment() {
        // The pager's current item indexes tabFragments directly, using the same index rule as the
        // adapter.
        int currentItem = this.viewPager.getCurrentItem();
        return this.tabFragments.get(currentItem);
    }

    public void selectTab(int index) {
        // The toolbar is set here as well, so it stays in step even when the pager reports no page
        // change, for example when the requested page is already showing.
        this.viewPager.setCurrentItem(index);
        this.bottomToolbar.setSelectedPosition(index);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().onNavigationPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is used once: the reset happens on the first resume after the request, and the
        // flag is then cleared.
        if(reloadOnResume) {
            resetToFirstTab();
            reloadOnResume =false;
        }
        // A weak reference is passed, so Analytics does not keep this fragment reachable.
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
        getMainActivity().onNavigationResumed();
        getMainActivity().refreshNavigation();
    }
}
