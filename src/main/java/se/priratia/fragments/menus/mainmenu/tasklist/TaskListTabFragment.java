/*
 * Shows one tab of a task list inside a view pager: either the user's own visits or the visits of
 * one chosen group. onCreate reads the fragment arguments to pick the tab and builds the sort
 * comparator and request listeners. onCreateView wires the activity-scoped TaskListViewModel
 * observers and the list. onViewCreated, onResume and the observers start loads through
 * RequestUtil. Each result goes through fetchCachedTasks, which first rebuilds clientGroupMap on
 * group tabs, and is then narrowed by subgroup and booking state, sorted and pushed into an
 * EntityAdapter. A long press starts VisitsPlanner mode, where taps select visits, matching
 * resources are offered through the view model, and the view model's clear and resource events end
 * planning.
 */
package se.priratia.fragments.menus.mainmenu.tasklist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import se.priratia.MainApp;
import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.components.visitsplanning.OnVisitsPlannerListener;
import se.priratia.components.visitsplanning.VisitsPlanner;
import se.priratia.digitalsignage.utils.ToastUtil;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.SubgroupDto;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.fragments.menus.mainmenu.NavigationFragmentDirections;
import se.priratia.interfaces.IEntity;
import se.priratia.keyscodesenums.Enums;
import se.priratia.listeners.OnShowCancelledVisitsClickListener;
import se.priratia.listeners.OnShowPreviousVisitsClickListener;
import se.priratia.listeners.OnSimpleListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.TaskListViewModel;

/**
 * Implements the task list as tabs in a view pager.
 */
public class TaskListTabFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Follows the view model's selected index, so the clear and resource events only act on the
	 * tab the user is looking at.
	 */
	private boolean isActiveTab;
	private TaskListViewModel viewModel;
	private EntityAdapter myTasksAdapter;
	private EntityAdapter groupTasksAdapter;
	private ListView listView;

	private OnRequestListener myTasksListener;
	private OnRequestListener groupTasksListener;
	/**
	 * Shared by several paths: fetchCachedTasks stores client data here, the task listeners then
	 * overwrite it with task data, and planning taps store resource data here.
	 */
	private CacheableData myTasksData;
	private CacheableData groupTasksData;
	/**
	 * -1 means no group is chosen; group loads only start once groupId is not -1, and
	 * filterByGroup only narrows while subgroupId is not -1.
	 */
	private int groupId = -1;
	private int subgroupId = -1;
	/**
	 * Category whose tasks groupTaskComparator sorts first. It changes only the order and which
	 * button is bold, never which tasks are shown.
	 */
	private String selectedCategory = "";
	private boolean showTaskCategories = false;
	private EntityAdapter.AdapterType adapterType;
	private Enums.Tab tab;
	/**
	 * Maps group id to subgroup id to the set of client ids; rebuilt by buildClientGroupMap before
	 * each group-tab render.
	 */
	private Map<Integer, Map<Integer, Set<Integer>>> clientGroupMap; // Used to filter group tasks
	private Map<String, String> settingsMap = null;
	private RequestUtil requestUtil = RequestUtil.getInstance();
	private Comparator<IEntity> groupTaskComparator;
	private boolean showPreviousVisits;
	private boolean showCancelledVisits;
	private VisitsPlanner visitsPlanner = new VisitsPlanner();
	/**
	 * Invoked after each tap made in planning mode, when it is set.
	 */
	OnSimpleListener listener;

	@Override
	public void onViewCreated(View view, @Nullable Bundle bundle)
	{
		super.onViewCreated(view, bundle);

		// A group id from the arguments applies the filter, which already starts one reload,
		// before the load below starts another.
		if (groupId > -1) 
		{
			setFilter(groupId, subgroupId);
		}
		// setupToolbar casts the parent fragment to BaseFragment, so this tab must be hosted by
		// one.
		setupToolbar();
		loadMyTasksOrGroupTasks();

		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Retry runs the same loads as the view model's refresh trigger.
				refreshTasks();
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int type = -1;

		Bundle bundle = getArguments();

		if (bundle != null) {
			// "groupid" and "type" both default to -1 when absent.
			groupId = bundle.getInt("groupid", -1);
			type = bundle.getInt("type", -1);
		}

		// Type 0 selects the user's own visits with the TASK adapter, and type 1 selects group
		// visits with the GROUP_TASK adapter. Any other value leaves tab and adapterType unset.
		switch (type) 
		{
		case 0: // MyTasks
		{
			adapterType = EntityAdapter.AdapterType.TASK;
			tab = Enums.Tab.MY_TASKS;
			break;
		}
		case 1: // Group Tasks
		{
			adapterType = EntityAdapter.AdapterType.GROUP_TASK;
			tab = Enums.Tab.GROUP_TASKS;
			break;
		}
		default:
			// Do nothing
		}

		// Used only when task categories are shown on the group tab. It orders by day ascending,
		// then puts selectedCategory first, then orders by category name, then falls back to the
		// tasks' natural order.
		groupTaskComparator = new Comparator<IEntity>() {

			@Override
			public int compare(IEntity a, IEntity b) 
			{
				TaskEntity g1 = (TaskEntity) a;
				TaskEntity g2 = (TaskEntity) b;

				// Only the first ten characters, the yyyy-MM-dd part, are compared, so two tasks
				// on the same day tie here whatever their times.
				String dStr1 = g1.getPlannedStartString().substring(0, 10);
				String dStr2 = g2.getPlannedStartString().substring(0, 10);

				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = null, d2 = null;

				try 
				{
					d1 = formatter.parse(dStr1);
					d2 = formatter.parse(dStr2);
				} 
				catch (ParseException e) 
				{
					Logger.logWithReporting("TaskListTabFragment", e, false, true);
				}

				// ASC order
				int result;
				result = d1.compareTo(d2);

				if (result == 0) 
				{
					// Each title is looked up under TaskTitle. A missing keyword or a missing
					// parent counts as the "other" string, so such tasks group together.
					KeywordEntity k1 = mainApp.findKeyword("TaskTitle", g1.getTitle());
					KeywordEntity k2 = mainApp.findKeyword("TaskTitle", g2.getTitle());

					if (k1 == null) 
					{
						k1 = new KeywordEntity();
					}
					if (k1.getParent() == null) 
					{
						k1.setParent(getString(R.string.other));
					}
					if (k2 == null) 
					{
						k2 = new KeywordEntity();
					}
					if (k2.getParent() == null) 
					{
						k2.setParent(getString(R.string.other));
					}

					// If both tasks are in selectedCategory the result stays 0. Otherwise the task
					// in it wins: with selectedCategory "A", parents "A" and "B" give -1, while
					// "C" and "B" compare by name and give a positive result.
					if (!k1.getParent().equals(selectedCategory) || !k2.getParent().equals(selectedCategory)) 
					{
						// Put all nodes on a different group other than selectedCategory at the bottom
						if (k1.getParent().equals(selectedCategory)) 
						{
							result = -1;
						} 
						else if (k2.getParent().equals(selectedCategory)) 
						{
							result = 1;
						} 
						else 
						{
							result = k1.getParent().compareTo(k2.getParent());
						}
					}
				}

				if (result == 0) 
				{
					// The last tie-break keeps same-day, same-category tasks in the order that
					// Collections.sort(tasks) alone would give.
					result = g1.compareTo(g2);
				}

				return result;
			}

		};

		// Renders results of the plain task requests, from loadMyTasksOrGroupTasks and fetchTasks.
		myTasksListener = new OnRequestListener()
		{
			@Override
			public void onRequestResult(int requestId, int errorCode, Bundle bundle)
			{
				// Results arrive asynchronously and may land after the fragment has detached.
				if (getContext() == null)
				{
					return;
				}

				// While show_previous_visits is on, this listener renders nothing, leaving the
				// list to groupTasksListener, which the with-previous requests feed. refreshTasks
				// starts both kinds of load in that case.
				if(groupTasksListener != null && MainApp.getInstance().getPreferenceBoolean("show_previous_visits")) {
				} else {
					// On the group tab this waits for fetchCachedTasks to rebuild clientGroupMap,
					// since filterByGroup needs it.
					fetchCachedTasks(new OnSimpleListener() {
						@Override
						public void onAction() {
							if (getContext() == null)
							{
								return;
							}

							EntityCollection tasks = new EntityCollection();
							if (bundle != null && getContext() != null) {
								// This overwrites the client data that fetchCachedTasks left in
								// myTasksData.
								myTasksData = (CacheableData) bundle.getSerializable("cached_data");

								if(myTasksData != null) {
									// Set cached timestamp
									toolbarInfoViewModel.setLastUpdated(myTasksData.getTimestamp());

									EntityCollection cTasks = (EntityCollection) myTasksData.getObject();

									// The steps run in order: narrow by subgroup, sort, keep this
									// group's tasks, drop unbooked ones, then hand the list to the
									// adapter and the planner.
									tasks = filterByGroup(cTasks);
									if (showTaskCategories && tab == Enums.Tab.GROUP_TASKS) 
									{
										// Sort with specific comparator if display categories
										Collections.sort(tasks, groupTaskComparator);
									} 
									else 
									{
										Collections.sort(tasks);
									}
									// The adapter is created once and reused afterwards. Its row
									// layout follows adapterType, and later results only replace
									// its items.
									if (myTasksAdapter == null) 
									{
										Logger.logInfoDefault("TaskListScreen -> TaskAdapter doesn't exists, creating instance");
										if (adapterType == EntityAdapter.AdapterType.GROUP_TASK) {
											myTasksAdapter = new EntityAdapter(R.layout.list_generic_row3, tasks, adapterType, "TaskListTabFragment");
										} else {
											myTasksAdapter = new EntityAdapter(R.layout.list_generic_row_my_visits, tasks, adapterType, "TaskListTabFragment", true);
										}

										myTasksAdapter.initialize();
									}

									// The group tab keeps only tasks whose own group id equals
									// groupId.
									if (tab == Enums.Tab.GROUP_TASKS) 
									{
										EntityCollection temp = new EntityCollection();
										for (int i = 0; i < tasks.size(); i++) 
										{
											TaskEntity currentTask = (TaskEntity) tasks.get(i);

											if (currentTask.getGroupID() == groupId) 
											{
												temp.add(currentTask);
											}
										}
										tasks = temp;
									}

									// Unbooked tasks stay only while the show_cancelled_visits
									// preference is on.
									if (!MainApp.getInstance().getPreferenceBoolean("show_cancelled_visits")) {
										tasks = removeUnbookedTasks(tasks);
									}

									myTasksAdapter.setItems(tasks);
									// The planner gets the same list as the adapter. The hide-done
									// preference reaches its filter as the text "true" or "false".
									visitsPlanner.setTasks(tasks);
									myTasksAdapter.setHideDoneVisits(mainApp.getPreferenceBoolean("pref_hide_done_visits"));
									visitsPlanner.getFilter().filter(String.valueOf(mainApp.getPreferenceBoolean("pref_hide_done_visits")));

									// The category buttons are rebuilt on each render, so the bold
									// button follows selectedCategory.
									if (showTaskCategories && tab == Enums.Tab.GROUP_TASKS) 
									{
										showCategoryFilter();
									} 
									else 
									{
										View filterHolder = rootView.findViewById(R.id.list_generic_top_filter_holder);
										filterHolder.setVisibility(View.GONE);
									}

									if(listView != null) {
										listView.setAdapter(myTasksAdapter);
									}
									myTasksAdapter.notifyDataSetChanged();
								}
							}

							// The empty state also shows when the bundle or its cached data is
							// missing, because tasks then stays the new empty collection.
							if (tasks.isEmpty()) 
							{
								View listHolder = rootView.findViewById(R.id.rlList);
								listHolder.setVisibility(View.GONE);
								View emptyHolder = rootView.findViewById(R.id.rlEmptyList);
								emptyHolder.setVisibility(View.VISIBLE);
								showEmptyMessage(getString(R.string.empty_task_list), R.id.rlTemplateBody);
							} 
							else 
							{
								View listHolder = rootView.findViewById(R.id.rlList);
								listHolder.setVisibility(View.VISIBLE);
								View emptyHolder = rootView.findViewById(R.id.rlEmptyList);
								emptyHolder.setVisibility(View.GONE);
								hideViews(R.id.rlTemplateBody);
							}
						}
					});
				}
			}

		};
		// Renders results of the with-previous requests. It runs the same subgroup filter, sort
		// and cancelled filter as myTasksListener, without the groupId narrowing, the planner's
		// task list or the category buttons.
		groupTasksListener = new OnRequestListener() 
		{
			@Override
			public void onRequestResult(int requestId, int errorCode, Bundle bundle) 
			{
				fetchCachedTasks(new OnSimpleListener() {
					@Override
					public void onAction() {
						if (getContext() == null)
						{
							return;
						}

						EntityCollection tasks = new EntityCollection();
						if (bundle != null && getContext() != null) {
							// Reads the cache the same way as myTasksListener, but stores the
							// result in groupTasksData.
							groupTasksData = (CacheableData) bundle.getSerializable("cached_data");

							if(groupTasksData != null) {
								// Set cached timestamp
								toolbarInfoViewModel.setLastUpdated(groupTasksData.getTimestamp());

								EntityCollection cTasks = (EntityCollection) groupTasksData.getObject();

								tasks = filterByGroup(cTasks);
								if (showTaskCategories && tab == Enums.Tab.GROUP_TASKS) 
								{
									// Sort with specific comparator if display categories
									Collections.sort(tasks, groupTaskComparator);
								} 
								else 
								{
									Collections.sort(tasks);
								}
								if (groupTasksAdapter == null) 
								{
									Logger.logInfoDefault("TaskListScreen -> TaskAdapter doesn't exists, creating instance");
									if (adapterType == EntityAdapter.AdapterType.GROUP_TASK) {
										groupTasksAdapter = new EntityAdapter(R.layout.list_generic_row3, tasks, adapterType, "TaskListScreen");
									} else {
										groupTasksAdapter = new EntityAdapter(R.layout.list_generic_row_my_visits, tasks, adapterType, "TaskListScreen", true);
									}

									groupTasksAdapter.initialize();
								}

								if (!MainApp.getInstance().getPreferenceBoolean("show_cancelled_visits")) {
									tasks = removeUnbookedTasks(tasks);
								}

								groupTasksAdapter.setItems(tasks);
								groupTasksAdapter.setHideDoneVisits(mainApp.getPreferenceBoolean("pref_hide_done_visits"));
								visitsPlanner.getFilter().filter(String.valueOf(mainApp.getPreferenceBoolean("pref_hide_done_visits")));

								// Swaps the list over to the group adapter built here.
								listView.setAdapter(groupTasksAdapter);
								groupTasksAdapter.notifyDataSetChanged();
							}
						}

						if (tasks.isEmpty()) 
						{
							View listHolder = rootView.findViewById(R.id.rlList);
							listHolder.setVisibility(View.GONE);
							View emptyHolder = rootView.findViewById(R.id.rlEmptyList);
							emptyHolder.setVisibility(View.VISIBLE);
							showEmptyMessage(getString(R.string.empty_task_list), R.id.rlTemplateBody);
						} 
						else 
						{
							View listHolder = rootView.findViewById(R.id.rlList);
							listHolder.setVisibility(View.VISIBLE);
							View emptyHolder = rootView.findViewById(R.id.rlEmptyList);
							emptyHolder.setVisibility(View.GONE);
							hideViews(R.id.rlTemplateBody);
						}

					}
				});
			}
		};
		// Forwards the planner's scroll position and its done signal to the shared view model.
		visitsPlanner.setListener(new OnVisitsPlannerListener() {
			@Override
			public void onScrollPositionChanged(int scrollPosition) {
				viewModel.setScrollPosition(scrollPosition);
			}

			@Override
			public void onPlanningDone() {
				viewModel.notifyApplyAndClear();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The view model is scoped to the activity, so both tabs and the parent share the same
		// LiveData.
		viewModel = new ViewModelProvider(requireActivity()).get(TaskListViewModel .class);
		viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer activeTab) {
				// Compares the selected page index with this tab's enum ordinal.
				isActiveTab = activeTab == tab.ordinal();
			}
		});
		viewModel.getGroupFilter().observe(getViewLifecycleOwner(), new Observer<Pair<Integer, Integer>>() {
			@Override
			public void onChanged(Pair<Integer, Integer> filter) {
				// Only a resumed tab applies filter changes, except the MY_TASKS tab, which
				// applies them in any lifecycle state.
				if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED && tab != Enums.Tab.MY_TASKS) {
	                return;
				}
				setFilter(filter.first, filter.second);
			}
		});

		viewModel.getClearEvent().observe(getViewLifecycleOwner(), new Observer<Void>() {
			@Override
			public void onChanged(Void unused) {
				// Ends planning without assigning a resource, resets the scroll and clears every
				// checked mark.
				if (isActiveTab && isPlanning()) {
					planEntity(false, null);
					viewModel.setScrollPosition(0);
					uncheckAllTasks();
				}
			}
		});
		viewModel.getSelectedResource().observe(getViewLifecycleOwner(), new Observer<ResourceEntity>() {
			@Override
			public void onChanged(ResourceEntity resource) {
				if (isActiveTab && isPlanning()) {
					// Assigns the selected visits to the chosen resource. The scroll resets only
					// when planEntity reports success.
					if (planEntity(true, resource)) {
						viewModel.setScrollPosition(0);
					}
				}
			}
		});
		viewModel.getHidePrevious().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean prevVisitsFilter) {
				if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
					return;
				}
				// The choice is persisted first because reloadTasks reads the preference to choose
				// its request.
				MainApp.getInstance().setPreferenceBoolean("show_previous_visits", prevVisitsFilter);
				showPreviousVisits = prevVisitsFilter;
				reloadTasks();
			}
		});
		viewModel.getHideCancelled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean cancelledVisitsFilter) {
				if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
					return;
				}
				MainApp.getInstance().setPreferenceBoolean("show_cancelled_visits", cancelledVisitsFilter);
				// Refetches right away, so removeUnbookedTasks sees the new preference in the
				// listener.
				if (MainApp.getInstance().getPreferenceBoolean("show_previous_visits")) {
					fetchTasksWithPrevious();
				} else {
					fetchTasks();
				}
				showCancelledVisits = cancelledVisitsFilter;
			}
		});
		LiveData<Void> onReloadTasksListener = null;
		// Both tabs observe the same refresh trigger. The resumed check below keeps a hidden tab
		// from reloading.
		switch(tab) {
			case MY_TASKS:
				onReloadTasksListener = viewModel.getRefreshTrigger();
				break;
			case GROUP_TASKS:
				onReloadTasksListener = viewModel.getRefreshTrigger();
				break;
		}
		if(onReloadTasksListener != null) {
			onReloadTasksListener.observe(getViewLifecycleOwner(), new Observer<Void>() {
				@Override
				public void onChanged(Void unused) {
					if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
						return;
					}
					refreshTasks();
				}
			});
		}

		// The layout is inflated before the container check; a null container returns a null view.
		rootView = inflater.inflate(R.layout.tab_list_task_list_viewpager, container, false);

		findProgressViews();

		if (container == null)
		{
			return null;
		}

		// Without a logged-in user the state is logged, a logout is scheduled, and the view is
		// returned without wiring the list, so listView stays null.
		if (mainApp.getCurrentUser() == null) 
		{
			// Force execute login again
			Analytics.getInstance().logWithPriority(5, "TaskListTabFragment", "Company code: " + mainApp.getPreferenceString("companycode"));
			Analytics.getInstance().logWithPriority(5, "TaskListTabFragment", "Username: " + mainApp.getPreferenceString("username"));
			Analytics.getInstance().logWithPriority(5, "TaskListTabFragment", "Last login: " + mainApp.getPreferenceString("lastloginkey"));
			Logger.logWithReporting(getClass().getSimpleName() + ": " + mainApp.getPreferenceString("username") + ", user == null, loggar ut", null, true, true);

			final TaskListTabFragment taskListFragment = this;
			// The logout runs 500 ms later on the main looper and is skipped if the activity is
			// gone or finishing by then.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (taskListFragment.getActivity() != null && !taskListFragment.getActivity().isFinishing()) {
					taskListFragment.getMainActivity().logout(true);
				}
			}, 500);

			return rootView;
		}

		settingsMap = mainApp.getCurrentUser().getSettingsMap();
		if (settingsMap != null)
		{
			// Categories show only when the user setting "showTaskCat" is exactly the string
			// "true".
			showTaskCategories = settingsMap.get("showTaskCat") != null && settingsMap.get("showTaskCat").equals("true");
		}

		listView = rootView.findViewById(R.id.list_generic_view);
		listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
		// Stops row children from taking focus, so taps reach onItemClick.
		listView.setItemsCanFocus(false);

		if (showTaskCategories && tab == Enums.Tab.GROUP_TASKS)
			showCategoryFilter();

		// Tells the view model that this tab's view is built.
		viewModel.setViewReady(true);

		return rootView;
	}

	/**
	 * The show_previous_visits preference chooses between the with-previous request and the plain
	 * one.
	 */
	private void reloadTasks() {
		if(MainApp.getInstance().getPreferenceBoolean("show_previous_visits")) {
			fetchTasksWithPrevious();
		} else {
			fetchTasks();
		}
	}

	/**
	 * Dynamically create buttons with the keyword titles stored under
	 * TaskCategory.
	 */
	private void showCategoryFilter()
	{
		if(getContext() == null) return;

		// The category buttons take the place of the input wrapper at the top of the list.
		LinearLayout inputWrapper = rootView.findViewById(R.id.list_generic_input_wrapper);
		inputWrapper.setVisibility(View.GONE);

		LinearLayout filterHolderHorizontal = rootView.findViewById(R.id.list_generic_top_filter_holder);
		filterHolderHorizontal.setVisibility(View.VISIBLE);

		if (filterHolderHorizontal.getChildCount() > 0) 
		{
			// Old buttons are removed so that repeated renders do not stack duplicates.
			filterHolderHorizontal.removeAllViews();
		}

		String[] categories = mainApp.getKeywordTitles("TaskCategory");

		// While selectedCategory still holds its initial empty value and there are at least two
		// categories, the first one becomes selected.
		if (selectedCategory == "" && categories.length > 1) 
		{
			selectedCategory = categories[0];
		}

		LinearLayout rowHolder = createRowLayout();

		int i = 0;

		// Buttons go two to a row. For categories A, B and C, the first row holds A and B and is
		// attached when C arrives, and C starts the second row.
		for (String text : categories) 
		{

			if (i % 2 == 0 && i != 0) 
			{
				filterHolderHorizontal.addView(rowHolder);
				rowHolder = createRowLayout();
			}

			rowHolder.addView(createCategoryButton(text));

			i++;
		}

		// With no categories at all the bar is hidden and no "other" button is added.
		if (filterHolderHorizontal.getChildCount() <= 0 && rowHolder.getChildCount() <= 0)
		{
			filterHolderHorizontal.setVisibility(View.GONE);
			return;
		}

		// After an even, non-zero count the last row is full, so it is attached and a new row is
		// started for "other". For A and B this gives rows [A, B] and [other].
		if (i % 2 == 0 && i != 0) 
		{
			filterHolderHorizontal.addView(rowHolder);
			rowHolder = createRowLayout();
		}

		// The trailing "other" button matches the parent that groupTaskComparator gives to tasks
		// without a category.
		rowHolder.addView(createCategoryButton(getString(R.string.other)));
		filterHolderHorizontal.addView(rowHolder);
	}

	private TextView createCategoryButton(String text) 
	{
		TextView textBtn = new TextView(requireContext());
		textBtn.setText(text);
		textBtn.setGravity(Gravity.CENTER);
		textBtn.setPadding(30, 0, 30, 0);
		textBtn.setTextColor(getResources().getColor(R.color.darkBlue));

		if (selectedCategory.equals(text)) 
		{
			// Bold marks the button whose text equals selectedCategory.
			textBtn.setTypeface(null, Typeface.BOLD);
		} 
		else 
		{
			textBtn.setTypeface(null, Typeface.NORMAL);
		}

		textBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Only the clicked view is bolded here; the previous selection loses its bold when
				// showCategoryFilter rebuilds the buttons after the reload.
				selectedCategory = ((TextView) v).getText().toString();
				TextView clickedBtn = (TextView) v;
				clickedBtn.setTypeface(null, Typeface.BOLD);
				// The reload re-sorts the list with the new category first.
				reloadTasks();
			}
		});
		return textBtn;
	}

	private LinearLayout createRowLayout() 
	{
		LinearLayout rowHolderHorizontal = new LinearLayout(requireContext());
		LayoutParams lparams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowHolderHorizontal.setLayoutParams(lparams);
		rowHolderHorizontal.setGravity(Gravity.CENTER);
		rowHolderHorizontal.setPadding(0, 10, 0, 10);
		return rowHolderHorizontal;
	}

	private EntityCollection filterByGroup(EntityCollection tasks) 
	{
		// Only group tabs with a chosen subgroup are narrowed; every other case returns the input
		// as is.
		if (tab != Enums.Tab.MY_TASKS && subgroupId != -1) 
		{
			// If the client map has not been built yet, a toast is shown and the list stays
			// unfiltered.
			if (clientGroupMap == null) 
			{
				if(getContext() != null) {
					ToastUtil.showToast(getString(R.string.filter_error), getLayoutInflater(), requireContext());
				}
				return tasks;
			}
			// With clientGroupMap {5: {7: {100, 101}}}, groupId 5 and subgroupId 7, a task for
			// client 100 is kept and one for client 102 is dropped. An unknown group or subgroup
			// leaves clients null, so nothing is kept.
			Map<Integer, Set<Integer>> subgroups = clientGroupMap.get(groupId);
			Set<Integer> clients = subgroups != null ? subgroups.get(subgroupId) : null;

			EntityCollection filteredTasks = new EntityCollection();
			for (int i = 0; i < tasks.size(); i++)
			{
				TaskEntity t = (TaskEntity) tasks.get(i);
				int clientIndex = t.getClientID();

				if (clients != null && clients.contains(clientIndex)) 
				{
					filteredTasks.add(t);
				}
			}

			return filteredTasks;
		} 
		else
		{
			return tasks;
		}
	}

	private EntityCollection removeUnbookedTasks(EntityCollection tasks) {
		EntityCollection filteredTasks = new EntityCollection();

		// Only TaskEntity items that are not unbooked survive; other entity types are dropped too.
		for (IEntity entity : tasks) {
			if (entity instanceof TaskEntity) {
				TaskEntity task = (TaskEntity) entity;
				if (!task.isUnbooked()) filteredTasks.add(entity);
			}
		}

		return filteredTasks;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
		// Reloads on every resume, so the list reflects changes made on other screens.
		reloadTasks();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{
		// In planning mode a tap toggles the row's selection instead of opening the client.
		if (visitsPlanner.isPlanning()) {
			if (groupTasksAdapter == null) {
				// Falls back to the adapter the list currently holds when no group adapter exists
				// yet.
				groupTasksAdapter = (EntityAdapter) listView.getAdapter();
			}

			groupTasksAdapter.toggleSelection(v, pos);

			final TaskListTabFragment taskListFragment = this;

			// The selected positions are mapped to their visits' client ids and group ids, which
			// narrow the resources offered next.
			groupTasksAdapter.getSelectedPositions(selectedList -> {
				taskListFragment.viewModel.setHasSelection(!selectedList.isEmpty());
				List<Integer> clientIdLis = new ArrayList<>();
				Set<Integer> groupIdList = new HashSet<>();

				for (int position : selectedList) {
					TaskEntity selectedVisit = (TaskEntity) taskListFragment.groupTasksAdapter.getItem(position);
					clientIdLis.add(selectedVisit.getClientID());
					groupIdList.add(selectedVisit.getGroupID());
				}

				RequestUtil.getInstance().getResources(false, new OnRequestListener() {
                    @Override
                    public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
                        if (bundle != null) {
                            TaskListTabFragment.this.myTasksData = (CacheableData) bundle.getSerializable("cached_data");
                            EntityCollection tasks = new EntityCollection();
                            if (TaskListTabFragment.this.myTasksData != null) {
                                // Set cached timestamp
                                TaskListTabFragment.this.toolbarInfoViewModel.setLastUpdated(TaskListTabFragment.this.myTasksData.getTimestamp());

                                EntityCollection cTasks = (EntityCollection) TaskListTabFragment.this.myTasksData.getObject();

                                EntityCollection filtered = new EntityCollection();
                                // Keeps resources that share at least one group with the selected
                                // visits; resources without group ids are skipped.
                                for(IEntity task: cTasks) {
                                    List<Integer> groupIds = ((ResourceEntity) task).getGroupIds();
                                    if(groupIds == null) {
                                        continue;
                                    }

                                    if (!Collections.disjoint(groupIdList, groupIds)) {
                                        filtered.add(task);
                                    }
                                }

                                // Then keeps only resources with access to every selected client,
                                // and publishes them to the view model.
                                List<ResourceEntity> resources = buildResourceList(filtered, clientIdLis);
								TaskListTabFragment.this.viewModel.setResources(resources);
							}
                        }
                    }
                });
            }, false);


			if (listener != null)
			{
				listener.onAction();
			}

			return;
		}

		// Outside planning, only taps on the main task list are handled.
		if (parent.getId() != R.id.list_generic_view)
		{
			return;
		}

		final TaskEntity task = (TaskEntity) parent.getItemAtPosition(pos);

		// Check if a no data client exists
		boolean noClient = false;
		// A task whose first and last names are both blank is treated as having no client. Its
		// names are set to empty strings and it opens in group-activity mode.
		if (Utils.isBlank(task.getFirstName()) && Utils.isBlank(task.getLastName())) 
		{
			task.setFirstName("");
			task.setLastName("");
			noClient = true;
		}

		// The tapped task is stored in shared data before navigating, and selectClient reads it
		// back.
		mainApp.getSharedData().task = task;

		if (noClient) 
		{
			navigateToClient(noClient);
			getMainActivity().onNavigatedToClient();
		} 
		else 
		{
			ClientEntity client = mainApp.getClientById(task.getClientID());

			// A client missing from the local data triggers one refetch of group clients before
			// the lookup is retried.
			if (client == null)
			{
				// Try once more to fetch client data.
				requestUtil.requestGroupClients(true, new OnRequestListener() {
					@Override
					public void onRequestResult(int requestId, int errorCode, Bundle bundle) 
					{
						selectClient(mainApp.getClientById(task.getClientID()));
					}
				});
			} 
			else 
			{
				selectClient(client);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
		// Planning needs the user setting "planOnOtherEmp" to be exactly "true".
		boolean showPlanItem = settingsMap != null && settingsMap.get("planOnOtherEmp") != null && settingsMap.get("planOnOtherEmp").equals("true");

		if (!visitsPlanner.isPlanning() && showPlanItem && getMainActivity() != null) {
			// At this point the view model gets only the two placeholder entries; matching
			// resources arrive with the first planning tap.
			viewModel.setResources(buildResourceList(null, null));
			visitsPlanner.startPlanning(getMainActivity(), new WeakReference<>(getListAdapter()), i);
		}

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void selectClient(ClientEntity client) 
	{
		mainApp.getSharedData().setClient(client);
		if (client == null) 
		{	
			TaskEntity currentTask = mainApp.getSharedData().task;
			ClientEntity dummy = new ClientEntity(
					currentTask.getClientID(), currentTask.getFirstName(),
					currentTask.getLastName(), currentTask.getPersonID(),
					"" + currentTask.getGroupID(), currentTask.getBarcodeTag(), currentTask.getRfidTag(), 0);
			dummy.setWarningList(currentTask.getClientWarnings());
			mainApp.getSharedData().setClient(dummy);
		}

		navigateToClient(false);
	}

	private void navigateToClient(boolean noClient) {
		FragmentActivity activity = getActivity();
		if(activity == null) return;

		NavController mNavController = Navigation.findNavController(activity, R.id.fNavHostFragment);

		NavigationFragmentDirections.ActionNavigationFragmentToClientNavigationFragment action = NavigationFragmentDirections.toClientNavigationFragment();
		// The flag tells the client screen whether it opens for a task without a client.
		action.setGroupActivity(noClient);

		mNavController.navigate(action);
	}

	/**
	 * The first argument is true here, while fetchTasks passes false. Both kinds of result reach
	 * myTasksListener after updateTaskId.
	 */
	private void loadMyTasksOrGroupTasks() {
		if (tab == Enums.Tab.MY_TASKS) {
			requestUtil.requestMyTasks(true, new OnRequestListener() {
				@Override public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
					updateTaskId(bundle);
					myTasksListener.onRequestResult(requestId, errorCode, bundle);
				}
			});
		}

		// Group tasks load only once a group id has been chosen.
		if (tab == Enums.Tab.GROUP_TASKS && groupId != -1) {
			requestUtil.getGroupTasks(groupId, true, new OnRequestListener() {
				@Override public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
					updateTaskId(bundle);
					myTasksListener.onRequestResult(requestId, errorCode, bundle);
				}
			});

		}
	}

	/**
	 * Requests the with-previous variants and sends their results to groupTasksListener.
	 */
	private void loadTasksWithCancelled() {
		if (tab == Enums.Tab.MY_TASKS) {
			requestUtil.getMyTasksWithPrevious(true, new OnRequestListener() {
				@Override public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
					updateTaskId(bundle);
					groupTasksListener.onRequestResult(requestId, errorCode, bundle);
				}
			});
		}

		if (tab == Enums.Tab.GROUP_TASKS && groupId != -1) {
			requestUtil.getGroupTasksWithPrevious(groupId, true, new OnRequestListener() {
				@Override public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
					updateTaskId(bundle);
					groupTasksListener.onRequestResult(requestId, errorCode, bundle);
				}
			});

		}
	}

	/**
	 * The own-visits tab runs the callback right away. Group tabs first fetch group clients and
	 * rebuild clientGroupMap, then run the callback even if that fetch returned nothing.
	 */
	private void fetchCachedTasks(OnSimpleListener listener) {
		if(tab == Enums.Tab.MY_TASKS) {
			listener.onAction();
		} else {
			requestUtil.requestGroupClients(false, new OnRequestListener() {
				@Override public void onRequestResult(int requestId, int errorCode, Bundle bundle) {
					if (bundle != null) {
						myTasksData = (CacheableData) bundle.getSerializable("cached_data");
					} else {
						myTasksData = null;
					}

					if(myTasksData != null) {
						EntityCollection clients = (EntityCollection) myTasksData.getObject();
						List<ClientEntity> clientList = new ArrayList<>();
						for (IEntity client : clients) {
							clientList.add((ClientEntity) client);
						}
						buildClientGroupMap(clientList);
					}

					listener.onAction();
				}
			});
		}
	}

	/**
	 * Same as loadTasksWithCancelled, except that it passes false and skips updateTaskId.
	 */
	private void fetchTasksWithPrevious() {
		if (tab == Enums.Tab.MY_TASKS) {
			requestUtil.getMyTasksWithPrevious(false, groupTasksListener);
		} else if(tab == Enums.Tab.GROUP_TASKS) {
			requestUtil.getGroupTasksWithPrevious(groupId, false, groupTasksListener);
		}
	}

	/**
	 * Same as loadMyTasksOrGroupTasks, except that it passes false, skips updateTaskId, and does
	 * not check groupId.
	 */
	private void fetchTasks() {
		if (tab == Enums.Tab.MY_TASKS) {
			requestUtil.requestMyTasks(false, myTasksListener);
		} else if(tab == Enums.Tab.GROUP_TASKS) {
			requestUtil.getGroupTasks(groupId, false, myTasksListener);
		}
	}

	/**
	 * Used to filter tasks if group id and subgroup id are set (group tasks).
	 * Populates clientGroupMap from the given clients.
	 */
	private void buildClientGroupMap(List<ClientEntity> serverClients) 
	{
		// A fresh map is made on each call, so clients that left a group drop out. A null list
		// leaves it empty but non-null, which makes filterByGroup keep nothing.
		clientGroupMap = new HashMap<Integer, Map<Integer, Set<Integer>>>();

		if (serverClients == null) {
			return;
		}

		for (ClientEntity clientFromMap : serverClients) 
		{
			Integer currentClientId = clientFromMap.getID();

			// A client in group 5 with subgroups 7 and 8 gives {5: {7: {client}, 8: {client}}}. A
			// group with no subgroups only gets an empty entry.
			for (GroupDto group : clientFromMap.getGroupAffiliations()) 
			{
				Integer currentGroupId = group.getID();

				if (!clientGroupMap.containsKey(currentGroupId)) 
				{
					clientGroupMap.put(currentGroupId, new HashMap<Integer, Set<Integer>>());
				}

				Map<Integer, Set<Integer>> currentGroupMap = clientGroupMap.get(currentGroupId);

				for (SubgroupDto subGroup : group.getSubgroups()) 
				{
					Integer currentSubgroupId = subGroup.getID();

					if (!currentGroupMap.containsKey(currentSubgroupId)) 
					{
						currentGroupMap.put(currentSubgroupId, new HashSet<Integer>());
					}

					Set<Integer> currentSubgroupSet = currentGroupMap.get(currentSubgroupId);
					currentSubgroupSet.add(currentClientId);
				}
			}
		}

		// Closes the view model's dialog only after a full build; the null-input return above
		// skips this call.
		viewModel.closeDialog();
	}

    private void uncheckAllTasks() {
        if(listView != null) {
            // Clears the checked mark on every task in the list's current adapter and skips null
            // items.
            for(int i = 0; i < listView.getAdapter().getCount(); i++) {
                TaskEntity task = (TaskEntity)((EntityAdapter) listView.getAdapter()).getItem(i);
				if (task == null) continue;
                if(task.isChecked()) {
                    task.setIsChecked(false);
                }
            }
        }
    }

	private void updateTaskId(Bundle bundle) {
		if(bundle == null) return;
		// A missing "id" reads as 0, and only a positive new id leads to an update.
		int id = bundle.getInt("id", 0);
		int oldId = bundle.getInt("id_old", 0);

		if(id > 0 && listView != null) {
			if (myTasksAdapter != null) {
				// The task is looked up in the own-visits adapter by its old id and given the new
				// one.
				TaskEntity task = (TaskEntity) myTasksAdapter.findById(oldId);
				if (task != null) {
					task.setID(id);
					myTasksAdapter.updateItem(task);
				}
			}
		}
	}

	public boolean isPlanning() {
		return this.visitsPlanner.isPlanning();
	}

	public boolean planEntity(boolean updateView, ResourceEntity resource) {
		// Stops planning on the current list adapter. updateView and resource are passed through,
		// and the planner's boolean result is returned.
		return this.visitsPlanner.stopPlanning(new WeakReference<>(getListAdapter()), updateView, resource);
	}

	public void refreshTasks() {
		if (MainApp.getInstance().getPreferenceBoolean("show_previous_visits")) {
			// With previous visits on, both the with-previous and the plain loads start;
			// myTasksListener ignores the plain results in that case.
			loadTasksWithCancelled();
		}

		loadMyTasksOrGroupTasks();
	}

	public void setupToolbar() {
		final ToolbarTop myToolbar = ((BaseFragment) getParentFragment()).getToolbar();

		// Each preference shows the toolbar button that switches it the other way.
		if (MainApp.getInstance().getPreferenceBoolean("show_previous_visits")) {
			myToolbar.showComponent(ToolbarTop.ToolbarComponents.BUTTON_HIDE_PREVIOUS_VISITS);
		} else {
			myToolbar.showComponent(ToolbarTop.ToolbarComponents.BUTTON_SHOW_PREVIOUS_VISITS);
		}

		if (MainApp.getInstance().getPreferenceBoolean("show_cancelled_visits")) {
			myToolbar.showComponent(ToolbarTop.ToolbarComponents.BUTTON_HIDE_CANCELLED_VISITS);
		} else {
			myToolbar.showComponent(ToolbarTop.ToolbarComponents.BUTTON_SHOW_CANCELLED_VISITS);
		}

		myToolbar.setOnShowPreviousVisitsClickListener(new OnShowPreviousVisitsClickListener() {
			public boolean onShowPreviousVisitsClick() {
				// The click is handled by the view model, and its returned flag goes back to the
				// toolbar.
				boolean show_previous_visits = viewModel.loadHidePrevious();
				return show_previous_visits;
			}
		});

		myToolbar.setOnShowCancelledVisitsClickListener(new OnShowCancelledVisitsClickListener() {
			public boolean onShowCancelledVisitsClick() {
				boolean show_cancelled_visits = viewModel.loadHideCancelled();
				return show_cancelled_visits;
			}
		});
	}

	private List<ResourceEntity> buildResourceList(EntityCollection baseList, List<Integer> clientIds) {
		Map<Integer, ResourceEntity> correctResources = new HashMap<>();
		Map<Integer, ResourceEntity> wrongResources = new HashMap<>();

		// With a null or empty input, only the two placeholder entries are returned.
		if (baseList != null && clientIds != null && !clientIds.isEmpty()) {
			for (int i = 0; i < clientIds.size(); i++) {
				Integer clientId = clientIds.get(i);

				for (int j = 0; j < baseList.size(); j++) {
					ResourceEntity res = (ResourceEntity) baseList.get(j);
					// A client id of 0 gives access to every resource
					if (!res.getClientIdAccess().contains(clientId) && clientId != 0) {
						wrongResources.put(res.getID(), res);
					} else {
						correctResources.put(res.getID(), res);
					}
				}
			}
		}

		// Removing every id marked wrong even once keeps only resources that serve all the
		// selected clients.
		correctResources.keySet().removeAll(wrongResources.keySet());
		List<ResourceEntity> filteredCollection = new ArrayList<>(correctResources.values());

		// The remaining resources are sorted by their toString text.
		List<ResourceEntity> list = filteredCollection.stream().sorted(Comparator.comparing(e -> e.toString())).collect(Collectors.toList());

		// Two placeholders are put in front: "select employee" with resource id -2 at index 0, and
		// "unplanned" with id -1 at index 1.
		ResourceEntity selectEntity = new ResourceEntity();
		selectEntity.setResourceID(-2);
		selectEntity.setFirstName(getString(R.string.select_employee));
		selectEntity.setLastName("");
		list.add(0, selectEntity);

		ResourceEntity unassignEntity = new ResourceEntity();
		unassignEntity.setResourceID(-1);
		unassignEntity.setFirstName(getString(R.string.unplanned));
		unassignEntity.setLastName("");
		list.add(1, unassignEntity);

		return list;
	}

	private EntityAdapter getListAdapter() {
		// Caches the list's current adapter on first use, which can be myTasksAdapter when the
		// group adapter was never built.
		if (groupTasksAdapter == null) {
			if (this.listView != null) {
				groupTasksAdapter = (EntityAdapter) this.listView.getAdapter();
			}
		}
		return groupTasksAdapter;
	}

	public void setFilter(int menuGroupId, int menuSubgroupId) {
    	groupId = menuGroupId;
    	subgroupId = menuSubgroupId;
		// Stores both ids before the reload, so filterByGroup and the group requests use the new
		// values.
		reloadTasks();
	}
}
