/*
 * Builds its pages in onCreate, reusing any TaskListTabFragment the child fragment manager still
 * holds. In onViewCreated it puts them in a ViewPager, shows tabs only when there are two pages,
 * and wires the filter bar, the planner and scrolling. Shared state lives in the activity-scoped
 * TaskListViewModel: the selected page index, the group filter, the scroll position, and the
 * planner's resources and selection. Page positions must equal Enums.Tab ordinals, because
 * MY_TASKS is added first and GROUP_TASKS second. showPage and the tab titles compare positions
 * with those ordinals.
 */
package se.priratia.fragments.menus.mainmenu.tasklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import se.priratia.adapters.BaseFragmentViewPagerAdapter;
import se.priratia.components.toolbars.GroupAndTeamsBar;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.UserEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.keyscodesenums.Enums;
import se.priratia.mobilomsorg.R;
import se.priratia.viewmodels.TaskListViewModel;

/**
 * The visits tab: the user's visits and, when the user's configs show group visits, the visits
 * of the user's group, as pages (TaskListTabFragment) under one top toolbar. It hosts the
 * employee picker of visit planning and the group/team filter of the group page, and talks to
 * its pages through the activity's TaskListViewModel.
 */
public class TaskListFragment extends BaseFragment {

    /**
     * A page's index in this list is its ViewPager position and, by construction, its Enums.Tab
     * ordinal.
     */
    private final LinkedList<Fragment> pages = new LinkedList<>();
    private TaskListViewModel viewModel;
    private ViewPager viewPager;
    private GroupAndTeamsBar groupsAndTeamsBar;
    private View plannerView;
    private Spinner resourceSpinner;
    /**
     * Replaced whenever the view model's resource list arrives; spinner positions index into it.
     */
    private List<ResourceEntity> resources = new ArrayList<>();
    /**
     * -1 means no group. It stays -1 when neither the app's selected group nor a first group of
     * the user is known.
     */
    private int defaultGroupId = -1;

    /**
     * Scrolls the list of the current page to the position.
     */
    public void scrollToPosition(int position) {
        // Before onCreate the view model is null and the request is dropped; otherwise the
        // scroll-position observer does the scrolling.
        if (viewModel != null)
            viewModel.setScrollPosition(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(TaskListViewModel.class);

        UserEntity user = mainApp.getCurrentUser();
        // The app's selected group wins; the user's first group is only a fallback. For example,
        // selected -1 with groups {12, 40} gives 12.
        defaultGroupId = mainApp.getSelectedGroup();
        if (defaultGroupId == -1 && user != null && user.getGroupList() != null && user.getGroupList().length > 0)
            defaultGroupId = user.getGroupList()[0];

        // Cleared so a second onCreate on the same instance does not append duplicate pages and
        // shift their positions.
        pages.clear();
        pages.add(findOrCreatePage(Enums.Tab.MY_TASKS, -1));
        // The group page exists only when moaShowGroupTasks is set; otherwise the pager has a
        // single page and no tabs.
        if (user != null && user.getConfigs() != null && user.getConfigs().moaShowGroupTasks)
            pages.add(findOrCreatePage(Enums.Tab.GROUP_TASKS, defaultGroupId));
    }

    private Fragment findOrCreatePage(Enums.Tab tab, int groupId) {
        // After recreation the child fragment manager restores the old pages. Reusing the one
        // whose "type" matches the tab's ordinal avoids a second copy. A reused page keeps its old
        // "groupid" rather than the current defaultGroupId.
        for (Fragment fragment : getChildFragmentManager().getFragments())
            if (fragment instanceof TaskListTabFragment && fragment.getArguments() != null
                    && fragment.getArguments().getInt("type", -1) == tab.ordinal())
                return fragment;
        return createPage(tab, groupId);
    }

    private static TaskListTabFragment createPage(Enums.Tab tab, int groupId) {
        Bundle arguments = new Bundle();
        // findOrCreatePage matches on "type"; the user's own page is given -1 as "groupid".
        arguments.putInt("type", tab.ordinal());
        arguments.putInt("groupid", groupId);
        TaskListTabFragment page = new TaskListTabFragment();
        page.setArguments(arguments);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_list, container, false);

        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getString(R.string.tab_visits);
        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup(0, View.VISIBLE));
        toolbarTop.initComponents();
        // Refresh goes through the view model instead of a page, the same call the planner makes
        // after applying.
        toolbarTop.setOnRefreshClickListener(() -> viewModel.clearRefresh());
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());

        viewPager = rootView.findViewById(R.id.vpTaskList);
        groupsAndTeamsBar = rootView.findViewById(R.id.groupsAndTeamsBar);
        plannerView = rootView.findViewById(R.id.llVisitsPlanner);
        resourceSpinner = rootView.findViewById(R.id.spVisitsPlannerResources);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is given the pages list itself, so the list's order defines the pager
        // positions.
        viewPager.setAdapter(new BaseFragmentViewPagerAdapter<>(getChildFragmentManager(), pages));
        // ViewPager does not call onPageSelected for the first page shown, which is why
        // onViewCreated also calls showPage at its end.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });

        TabLayout tabLayout = rootView.findViewById(R.id.tlTaskList);
        // Tabs appear only with two pages. getTabAt takes the Tab ordinals, which match positions
        // because of the order the pages were added.
        if (pages.size() > 1) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(Enums.Tab.MY_TASKS.ordinal()).setText(R.string.tab_my_visits);
            tabLayout.getTabAt(Enums.Tab.GROUP_TASKS.ordinal()).setText(R.string.tab_group_visits);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The group page follows the filter bar; "all groups" means the user's own group.
        groupsAndTeamsBar.setOnFilterListener((groupId, teamId) ->
                viewModel.setGroupFilter(groupId == -1 ? defaultGroupId : groupId, teamId));

        setUpPlanner();
        startQuickTaskOnSelection();

        // scrollCurrentList gives up when the current page's view or list adapter is missing. The
        // view-ready signal therefore retries the stored position once a page's view exists.
        viewModel.getScrollPosition().observe(getViewLifecycleOwner(), position -> scrollCurrentList());
        viewModel.getViewReady().observe(getViewLifecycleOwner(), ready -> scrollCurrentList());

        // Sets up the bar and the selected index for whichever page the pager starts on.
        showPage(viewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        handlePendingTag();
    }

    private void showPage(int position) {
        viewModel.setSelectedIndex(position);
        // With only the MY_TASKS page the pager never reaches the GROUP_TASKS position, so the bar
        // stays hidden.
        boolean groupPage = position == Enums.Tab.GROUP_TASKS.ordinal();
        groupsAndTeamsBar.setVisibility(groupPage ? View.VISIBLE : View.GONE);
        if (groupPage)
            groupsAndTeamsBar.refresh();
    }

    /**
     * The employee picker shows while a page plans visits: picking an employee hands the chosen
     * visits over, the cancel button ends planning without changes.
     */
    private void setUpPlanner() {
        viewModel.getResources().observe(getViewLifecycleOwner(), list -> {
            // A null list counts as empty, which empties the spinner but still shows the planner.
            resources = list != null ? list : new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (ResourceEntity resource : resources)
                names.add((resource.getFirstName() + " " + resource.getLastName()).trim());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resourceSpinner.setAdapter(adapter);
            // Any arrival of resources, even an empty list, opens the planner; only the apply
            // event closes it.
            plannerView.setVisibility(View.VISIBLE);
        });
        // A null value counts as no selection, so the spinner stays disabled until a selection is
        // reported.
        viewModel.getHasSelection().observe(getViewLifecycleOwner(), hasSelection -> resourceSpinner.setEnabled(Boolean.TRUE.equals(hasSelection)));
        // After visits are handed over, the planner hides and the pages are refreshed through
        // clearRefresh.
        viewModel.getApplyEvent().observe(getViewLifecycleOwner(), unused -> {
            plannerView.setVisibility(View.GONE);
            viewModel.clearRefresh();
        });

        resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Spinner positions map one to one onto resources, since the adapter's names were
            // built from that same list in order.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry (-2) only asks the user to choose.
                if (position < resources.size() && resources.get(position).getResourceID() != -2)
                    viewModel.setSelectedResource(resources.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        rootView.findViewById(R.id.ivCancelVisitsPlanner).setOnClickListener(v -> viewModel.notifyApplyAndClear());
    }

    private void scrollCurrentList() {
        // Reads the stored position instead of an observed value, so the view-ready signal can
        // reuse the last one.
        Integer position = viewModel.getScrollPosition().getValue();
        if (position == null || viewPager == null || pages.isEmpty())
            return;
        // Only the shown page is scrolled; its view is null before it is created and after it is
        // destroyed.
        View page = pages.get(viewPager.getCurrentItem()).getView();
        if (page == null)
            return;
        ListView list = page.findViewById(R.id.list_generic_view);
        // A position at or past the list's count is ignored rather than clamped.
        if (list != null && list.getAdapter() != null && position < list.getAdapter().getCount())
            list.setSelection(position);
    }
}
