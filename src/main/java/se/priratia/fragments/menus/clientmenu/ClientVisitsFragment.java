/*
 * Shows the current client's visits in a list and lets the user open one, start or plan a new one,
 * or pass selected visits and a chosen colleague to the VisitsPlanner. The lifecycle order
 * matters: onCreate gets the view models, and onCreateView reads the client and wires the buttons.
 * onViewCreated then builds the toolbar, the list and the request listeners, and onResume starts
 * the fetch whose result fetchListener puts into both the list adapter and the planner. A long
 * press enters planning mode, and each later tap toggles a row, narrows the colleague list to
 * those matching every selected visit's group, and rebuilds the toolbar spinner. On resume, a
 * pending NFC message takes priority over the normal reload and opens or starts the matching
 * visit.
 */
package se.priratia.fragments.menus.clientmenu;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.components.visitsplanning.OnVisitsPlannerListener;
import se.priratia.components.visitsplanning.VisitsPlanner;
import se.priratia.components.wrappers.QuickTaskWrapper;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.interfaces.IEntity;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.ClientNavigationViewModel;
import se.priratia.viewmodels.TaskInformationViewModel;

public class ClientVisitsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnVisitsPlannerListener {
    private final boolean planVisitEnabled = Utils.settingEquals("planVisit", "true");

    /**
     * True only when the current user's settings contain planOnOtherEmp with the exact,
     * case-sensitive value "true"; a missing key gives false. It gates entering planning mode on
     * long press.
     */
    private boolean allowsOtherEmployeePlanning() {
        return (mainApp.getCurrentUser().getSettingsMap().get("planOnOtherEmp") != null) && mainApp.getCurrentUser().getSettingsMap().get("planOnOtherEmp").equals("true");
    }

    /**
     * Spinner labels built from resources and index-aligned with it; the first-selection handling
     * removes entry 0 from both lists together to keep that alignment.
     */
    private ArrayList<String> employeeNames;
    /**
     * Group IDs of the current user; only their count is used, to decide whether the colleague
     * list needs de-duplicating.
     */
    private Integer[] groupList;
    /**
     * Colleague picked in the planner spinner; the switch button refuses to proceed while it is
     * null or is the select-employee placeholder.
     */
    private ResourceEntity selectedResource;
    /**
     * What the spinner currently shows: the placeholder entries followed by the filtered
     * colleagues. It starts empty in onViewCreated.
     */
    private EntityCollection resources;
    /**
     * Colleagues as last delivered by plannerListener, kept unfiltered so that each tap filters
     * again from the full set.
     */
    private EntityCollection fetchedResources = new EntityCollection();
    private VisitsPlanner visitsPlanner;
    private RequestUtil requestUtil;
    private ListView listView;
    private EntityAdapter adapter;
    private ClientEntity client;
    private OnRequestListener fetchListener;
    private OnRequestListener plannerListener;
    private View.OnClickListener startTaskClickListener;
    private View.OnClickListener planTaskClickListener;
    private FloatingActionButton newVisitButton;
    private FloatingActionButton startVisitButton;
    private FloatingActionButton planVisitButton;
    private TextView planNewVisitLabel;
    private TextView startNewVisitLabel;
    private RelativeLayout smallButtonContainer;
    private ClientNavigationViewModel navigationViewModel;
    private TaskInformationViewModel taskInfoViewModel;
    /**
     * Set while the spinner still shows the select-employee placeholder at index 0. It is cleared
     * once a real choice removes that entry, and reset when tab 0 hides the planner.
     */
    private boolean firstSelectionPending = true;

    public ClientVisitsFragment() {
        this.requestUtil = RequestUtil.getInstance();
    }

    /**
     * Rebuilds resources from the colleagues who may serve this client and belong to every group
     * of the tapped rows. Example: selected visits in groups 3 and 7 keep only colleagues whose
     * group IDs include both. With no positions selected the group list is empty, so every
     * colleague with client access passes.
     */
    private void filterResourcesByGroups(List<Integer> positions) {
        ClientEntity client = mainApp.getSharedData().getClientLiveData().getValue();
        boolean addFlagResources = false;

        // Before any colleague data has arrived, the spinner is left as it is.
        if (fetchedResources.isEmpty()) // nothing to do
            return;

        // With several user groups the same colleague can appear more than once; this also
        // replaces the stored list with the de-duplicated, sorted one.
        if (groupList.length > 1) {
            fetchedResources = uniqueSortedResources(fetchedResources);
        }

        List<Integer> taskGroupIds = new ArrayList<>();
        for (int pos : positions) {
            // Positions can refer to rows that are no longer in the planner's task list; those are
            // skipped instead of indexing out of range.
            if (pos < 0 || pos >= visitsPlanner.getTasks().size()) continue;
            TaskEntity task = (TaskEntity) visitsPlanner.getTasks().get(pos);
            if (task != null)
                taskGroupIds.add(task.getGroupID());
        }

        EntityCollection filteredResources = new EntityCollection();
        int clientID = (int) client.getID();

        for (IEntity i : fetchedResources) {
            ResourceEntity r = (ResourceEntity) i;
            // Placeholder IDs -1 and -2 are dropped here so they are added back exactly once
            // below.
            if ((r.getResourceID() != -1) && (r.getResourceID() != -2) &&
                    r.getClientIdAccess().contains(clientID) &&
                    r.getGroupIds().containsAll(taskGroupIds)) {
                filteredResources.add(i);
            }
        }

        // The field now holds the narrowed list; the next tap filters again from the fetched
        // colleagues.
        resources = filteredResources;

        // Prepend the placeholder entries shown first in the spinner
        ResourceEntity first = resources.isEmpty() ? null : (ResourceEntity) resources.get(0);
        // The loop above removed both placeholder IDs, so first is never a placeholder and both
        // entries are always added. Unplanned goes in first, then select-employee is inserted
        // ahead of it, giving the order select-employee, unplanned, colleagues.
        addFlagResources = first == null || first.getResourceID() != -2;
        if (first == null || first.getResourceID() != -1) {
            ResourceEntity unplanned = new ResourceEntity();
            unplanned.setResourceID(-1);
            unplanned.setFirstName(getString(R.string.unplanned));
            unplanned.setLastName("");
            resources.add(0, unplanned);
        }

        if (addFlagResources) {
            ResourceEntity selectEmployee = new ResourceEntity();
            selectEmployee.setResourceID(-2);
            selectEmployee.setFirstName(getString(R.string.select_employee));
            selectEmployee.setLastName("");
            resources.add(0, selectEmployee);
        }

        updateEmployeeSpinner();
    }

    /**
     * Keeps one entry per getID value, with the last one seen winning. It then orders the entries
     * by first name joined directly to last name, using case-sensitive String comparison. For
     * example, "AnnBerg" sorts before "Annika" because 'B' precedes 'i'.
     */
    private EntityCollection uniqueSortedResources(EntityCollection allResources) {
        HashMap<Integer, ResourceEntity> uniqueResources = new HashMap<>();
        for (IEntity e : allResources) {
            ResourceEntity r = (ResourceEntity) e;
            uniqueResources.put(r.getID(), r);
        }

        EntityCollection existingResources = new EntityCollection();
        existingResources.addAll(uniqueResources.values());
        Collections.sort(existingResources, new Comparator<IEntity>() {
            @Override
            public int compare(IEntity e1, IEntity e2) {
                ResourceEntity r1 = (ResourceEntity) e1;
                String s1 = r1.getFirstName() + r1.getLastName();
                ResourceEntity r2 = (ResourceEntity) e2;
                String s2 = r2.getFirstName() + r2.getLastName();
                return (s1.compareTo(s2));
            }
        });

        return existingResources;
    }

    /**
     * Lazily takes the adapter from the list view when fetchListener has not created one yet; it
     * returns null if neither exists.
     */
    private EntityAdapter getEntityAdapter() {
        if (adapter == null)
            adapter = (EntityAdapter) listView.getAdapter();
        return adapter;
    }

    /**
     * Does nothing when there is no current user, which leaves visitsPlanner and listView null. It
     * relies on client having been read in onCreateView, and navigates back when there is no
     * client.
     */
    private void initListView() {
        if (mainApp.getCurrentUser() != null) {
            groupList = mainApp.getCurrentUser().getGroupList();
            visitsPlanner = new VisitsPlanner();
            visitsPlanner.setListener(this);
            listView = rootView.findViewById(R.id.list_generic_view);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);

            if (client == null)
                goBack();
        }
    }

    /**
     * Normal load that lets RequestUtil decide whether to force a refresh; refreshClientVisits and
     * reloadClientVisits always force one.
     */
    private void loadClientVisits() {
        if (client == null)
            return;
        requestUtil.getClientTasks(client, requestUtil.shouldForceRefresh(19), fetchListener);
    }

    private boolean isOnVisitsScreen() {
        // True only when the parent's current page is this fragment and sits at the index the code
        // expects for this tab. That index is 1 when there are five pages and 0 when there are
        // four; any other page count gives false.
        ClientNavigationFragment navigationFragment = (ClientNavigationFragment) getParentFragment();
        if (navigationFragment != null) {
            if (navigationFragment.getCurrentFragment().getClass().equals(getClass())) {
                int currentIndex = navigationFragment.getCurrentPosition();
                int tabCount = navigationFragment.getPageCount();

                if (tabCount == 5 && currentIndex == 1)
                    return true;

                else if (tabCount == 4 && currentIndex == 0)
                    return true;
            }
            return false;
        }
        return false;
    }

    private void refreshClientVisits() {
        if (client == null)
            return;
        requestUtil.getClientTasks(client, true, fetchListener);
    }

    private void createRequestListeners() {
        // Handles every client-task result: it stores the result in the shared cacheableData
        // field, fills the list and planner, and switches between the list and the empty view.
        fetchListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int originID, int responseID, Bundle responseBundle) {
                if (responseBundle != null) {
                    // A missing bundle clears cacheableData, so the code below sees no cached
                    // tasks.
                    cacheableData = (CacheableData) responseBundle.getSerializable("cached_data");
                } else
                    cacheableData = null;

                EntityCollection taskCollection = new EntityCollection();
                // Tasks are sorted by their natural order before display, and the adapter is
                // created once and reused for later results.
                if (cacheableData != null) {
                    toolbarInfoViewModel.setLastUpdated(cacheableData.getTimestamp());
                    taskCollection = (EntityCollection) cacheableData.getObject();
                    Collections.sort(taskCollection);
                    if (adapter == null) {
                        Logger.logInfoDefault("ClientVisitsScreen -> setClientTaskList -> TaskAdapter doesn't exists, creating instance");
                        adapter = new EntityAdapter(R.layout.list_generic_row, taskCollection, EntityAdapter.AdapterType.TASK, "ClientVisitsScreen(TaskList)", false, true);
                        adapter.initialize();
                    }

                    adapter.setItems(taskCollection);
                    // The planner receives the same collection as the adapter, so positions passed
                    // to filterResourcesByGroups refer to the rows the user sees.
                    visitsPlanner.setTasks(taskCollection);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                // A null result reaches this point with the new empty collection, so it shows the
                // same empty view as a real empty list.
                if (taskCollection.isEmpty()) {
                    rootView.findViewById(R.id.rlList).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rlEmptyList).setVisibility(View.VISIBLE);
                    if (getContext() != null)
                        showEmptyMessage(getContext().getString(R.string.no_tasks_found), R.id.rlTemplateBody);
                    return;
                }

                rootView.findViewById(R.id.rlList).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rlEmptyList).setVisibility(View.GONE);
                hideViews(R.id.rlTemplateBody);
            }
        };

        // Results arriving after detach, or without colleague data, are ignored. The spinner is
        // not rebuilt here; that waits for the next row tap in planning
        // mode.
        plannerListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int originID, int responseID, Bundle responseBundle) {
                if (getContext() == null)
                    return;

                if (responseBundle == null)
                    return;
                CacheableData colleagueData = (CacheableData) responseBundle.getSerializable("cached_data");
                if (colleagueData == null)
                    return;

                // Both fields point at the same collection until filterResourcesByGroups assigns a
                // new one to resources.
                resources = (EntityCollection) colleagueData.getObject();
                fetchedResources = resources;
            }
        };
    }

    /**
     * Needs rootView to be inflated. The small container holding the start and plan actions starts
     * hidden, and the big button toggles it.
     */
    private void initButtons() {
        planNewVisitLabel = rootView.findViewById(R.id.tvPlanNewVisit);
        startNewVisitLabel = rootView.findViewById(R.id.tvStartNewVisit);
        newVisitButton = rootView.findViewById(R.id.btnNewVisit);
        startVisitButton = rootView.findViewById(R.id.btnStartVisit);
        planVisitButton = rootView.findViewById(R.id.btnPlanVisit);
        smallButtonContainer = rootView.findViewById(R.id.rlSmallButtonContainer);
        smallButtonContainer.setVisibility(View.GONE);

        // Start and plan share the same guard: no action without a client, and a toast when the
        // client has no common groups.
        startTaskClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickTaskWrapper quickTaskWrapper = new QuickTaskWrapper(getContext(), getMainActivity(), (ClientNavigationFragment) getParentFragment(), getClass().getSimpleName());
                if (client == null) return;
                if (Utils.isBlank(client.getCommonGroups())) {
                    showToast(getString(R.string.client_couldnt_find_client_groups));
                    return;
                }

                quickTaskWrapper.startTask();
            }
        };

        planTaskClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickTaskWrapper quickTaskWrapper = new QuickTaskWrapper(getContext(), getMainActivity(), (ClientNavigationFragment) getParentFragment(), getClass().getSimpleName());
                if (client == null) return;
                if (Utils.isBlank(client.getCommonGroups())) {
                    showToast(getString(R.string.client_couldnt_find_client_groups));
                    return;
                }
                quickTaskWrapper.planTask();
            }
        };
        
        newVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smallButtonContainer.getVisibility() == View.GONE)
                    smallButtonContainer.setVisibility(View.VISIBLE);
                else
                    smallButtonContainer.setVisibility(View.GONE);
            }
        });
        
        planVisitButton.setOnClickListener(planTaskClickListener);
        planNewVisitLabel.setOnClickListener(planTaskClickListener);
        startVisitButton.setOnClickListener(startTaskClickListener);
        startNewVisitLabel.setOnClickListener(startTaskClickListener);
    }

    /**
     * Sets up the top toolbar: refresh forces a reload, back is passed to the activity, chat opens
     * the end drawer, and the planner section gets the spinner and button listeners below.
     */
    private void initToolbar() {
        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getResources().getString(R.string.tab_visit_list);
        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup[]{new ComponentSetup(0, 0)});
        toolbarTop.setShowClientInfo(true);
        toolbarTop.setShowBackButton(true);
        toolbarTop.showComponent(ToolbarTop.ToolbarComponents.BUTTON_REFRESH);
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());
        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (getActivity() == null) return;
                getActivity().onBackPressed();
            }
        });
        toolbarTop.setOnRefreshClickListener(new ToolbarTop.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {
                refreshClientVisits();
            }
        });
        toolbarTop.setOnAddClickListener(new ToolbarTop.OnAddClickListener() {
            @Override
            public void onAddClicked() {

            }
        });
        toolbarTop.setVisitsPlannerListeners(new AdapterView.OnItemSelectedListener() {
            // Detects the placeholder by comparing the entry's first name with the localized
            // label, ignoring case.
            private boolean isSelectEmployee(int position) {
                String chosenResourceName = ((ResourceEntity) resources.get(position)).getFirstName();
                return chosenResourceName.equalsIgnoreCase(getContext().getString(R.string.select_employee));
            }

            // On the first real choice the select-employee entry is removed from both lists and
            // the index shifted down. Example: [select, unplanned, Ann] with Ann at 2 becomes
            // [unplanned, Ann] with position 1, and the spinner is moved there to match.
            private void selectResource(int position) {
                if (position < 0 || position > resources.size())
                    return;
                if (firstSelectionPending && !isSelectEmployee(position)) {
                    if (employeeNames != null && !employeeNames.isEmpty()) {
                        resources.remove(0);
                        employeeNames.remove(0);
                    }
                    position--;
                    firstSelectionPending = false;
                    // If this change fires onItemSelected again, firstSelectionPending is already
                    // false, so no entry is removed a second time.
                    toolbarTop.getTaskPlannerToolbar().getSpinner().setSelection(position);
                }

                if (position < 0 || position > resources.size()) {
                    Logger.logMessage("Selecting resource failed; pos: " + position + "; workers count: " + resources.size(), true, false);
                    return;
                }

                selectedResource = (ResourceEntity) resources.get(position);
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored until colleague data exists, since selectResource indexes into
                // resources.
                if (resources != null && !resources.isEmpty())
                    selectResource(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection there is no colleague to pass on, so the switch button is
                // disabled.
                toolbarTop.getTaskPlannerToolbar().setSwitchEnabled(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch button passes the chosen colleague to stopPlanning and leaves
                // planning mode only if the planner reports success. The cancel button stops
                // planning without a colleague and always leaves.
                int viewId = v.getId();
                if (viewId == R.id.btnSwitchVisitsPlanner) {
                    if (selectedResource == null || selectedResource.getFirstName().equalsIgnoreCase(getContext().getString(R.string.select_employee))) {
                        Toast.makeText(getContext(), getContext().getString(R.string.no_employee_selected), Toast.LENGTH_LONG).show();
                        return;
                    }

                    boolean switched = visitsPlanner.stopPlanning(new WeakReference<>(getEntityAdapter()), true, selectedResource);
                    if (switched)
                        onTabSelected(0);
                } else if (viewId == R.id.ivCancelVisitsPlanner) {
                    visitsPlanner.stopPlanning(new WeakReference<>(getEntityAdapter()), false, null);
                    onTabSelected(0);
                }
            }
        });
    }

    /**
     * Builds "first last" labels in the order of resources, so placeholders show a trailing space,
     * and installs a new ArrayAdapter over employeeNames. selectResource later edits that same
     * list. An empty resources list leaves the previous adapter in place.
     */
    private void updateEmployeeSpinner() {
        if (resources.isEmpty())
            return;

        employeeNames = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            ResourceEntity resource = (ResourceEntity) resources.get(i);
            employeeNames.add(resource.getFirstName() + " " + resource.getLastName());
        }

        ArrayAdapter<String> employeeAdapter = new ArrayAdapter(getContext(), R.layout.spinner_colleagues_item, employeeNames);
        employeeAdapter.setDropDownViewResource(R.layout.spinner_colleagues_dropdownview);
        toolbarTop.setVisitsPlannerAdapter(employeeAdapter);
    }

    /**
     * Makes sure the task details tab exists, switches the parent to tab 0, then asks the
     * navigation view model to open notes. Outside a ClientNavigationFragment only the last step
     * runs.
     */
    private void returnToNavigation() {
        Fragment parent = getParentFragment();
        if (parent instanceof ClientNavigationFragment) {
            ((ClientNavigationFragment) parent).ensureTaskDetailsTab();
            ((ClientNavigationFragment) parent).selectTab(0);
        }
        navigationViewModel.openNotes();
    }

    private void reloadClientVisits() {
        if (client == null)
            return;
        requestUtil.getClientTasks(client, true, fetchListener);
    }

    /**
     * Runs after onCreateView, so client and the buttons are already set. The request listeners
     * are created here, before onResume starts the first load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        initListView();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshClientVisits();
            }
        });

        resources = new EntityCollection();
        createRequestListeners();
    }

    /**
     * Tab 0 hides the planner and re-arms the first-selection handling. Tab 2 shows the planner
     * and requests colleagues, whose result reaches plannerListener. Other positions do nothing.
     */
    @Override
    public void onTabSelected(int position) {
        if (position == 0) {
            toolbarTop.hideVisitsPlanner();
            firstSelectionPending = true;

        } else if (position == 2) {
            toolbarTop.showVisitsPlanner();
            requestUtil.getColleagues(false, plannerListener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation view model is shared with the parent fragment, and the task information
        // one with the whole activity.
        navigationViewModel = new ViewModelProvider(getParentFragment()).get(ClientNavigationViewModel.class);
        taskInfoViewModel = new ViewModelProvider(getActivity()).get(TaskInformationViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_client_visits, container, false);

        taskInfoViewModel.getSelection().observe(getViewLifecycleOwner(), new Observer<TaskInformationViewModel.TaskSelectionOtions>() {
            @Override
            public void onChanged(TaskInformationViewModel.TaskSelectionOtions status) {
                // The selection is reset to NONE before acting, so the same request is not handled
                // again if the value is delivered again. Then the task is opened with the stored
                // filter.
                if (status != TaskInformationViewModel.TaskSelectionOtions.NONE) {
                    taskInfoViewModel.setSelection(TaskInformationViewModel.TaskSelectionOtions.NONE);
                    QuickTaskWrapper qtw = new QuickTaskWrapper(getContext(), getMainActivity(), null, getClass().getSimpleName());
                    qtw.openTask(getMainActivity(), taskInfoViewModel.getFilter(), false, status);
                }
            }
        });

        // Refresh events from the shared navigation view model always force a refresh of the
        // visits.
        navigationViewModel.getRefreshEvent().observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                reloadClientVisits();
            }
        });

        // The client is read once per view creation from shared data; this fragment does not
        // observe later changes to that live data.
        client = mainApp.getSharedData().getClientLiveData().getValue();
        findProgressViews();
        initButtons();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // In planning mode a tap toggles the row. The selected positions then go to a callback
        // that filters the colleagues again and enables the switch only when at least one row is
        // selected.
        if (visitsPlanner.isPlanning()) {
            getEntityAdapter().toggleSelection(v, position);
            ClientVisitsFragment self = this;
            getEntityAdapter().getSelectedPositions((List<Integer> selectedPositions) -> {
                self.filterResourcesByGroups(selectedPositions);
                self.toolbarTop.getTaskPlannerToolbar().setSwitchEnabled(!selectedPositions.isEmpty());
            }, false);
            return;
        }

        // Outside planning mode the tapped task is stored in shared data before the parent
        // navigation takes over.
        TaskEntity task = (TaskEntity) parent.getItemAtPosition(position);
        mainApp.getSharedData().task = task;
        returnToNavigation();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // A long press starts planning at the pressed row only when planning is off and the user
        // may plan for others; the switch stays disabled until a tap selects rows. Otherwise the
        // cached tasks are marked dirty and loaded again.
        if (!visitsPlanner.isPlanning() && allowsOtherEmployeePlanning()) {
            visitsPlanner.startPlanning(getMainActivity(), new WeakReference<>(getEntityAdapter()), position);
            toolbarTop.getTaskPlannerToolbar().setSwitchEnabled(false);
        } else {
            cacheableData.markDirty();
            loadClientVisits();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        loadClientVisits();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
        showFragmentInfo(getClass().getSimpleName());
        String nfcMsg = getNfcMessage();
        // An NFC message takes priority over the normal reload, but only while this tab is
        // showing. A not-yet-started active task with that tag opens the visit dialog, and
        // anything else opens an unplanned task for the tag. Both paths return without reloading.
        if (!Utils.isBlank(nfcMsg) && isOnVisitsScreen()) {
            TaskEntity nfcTask = mainApp.findActiveTaskByRfid(nfcMsg);

            if (nfcTask != null && nfcTask.getDoneStart() == null) {
                boolean isFlatRateTask = false;
                if (mainApp.findKeyword("TaskTitle", nfcTask.getTitle()) != null)
                    isFlatRateTask = mainApp.findKeyword("TaskTitle", nfcTask.getTitle()).isFlatRateTask();

                taskInfoViewModel.setTask(nfcTask);
                taskInfoViewModel.setFilter(nfcMsg);
                // The dialog status is START unless the oneClickTag setting is "true" or the task
                // title maps to a flat-rate keyword; in those cases it is REGISTER.
                taskInfoViewModel.setStatus((!Utils.settingEquals("oneClickTag", "true") && !isFlatRateTask) ? TaskInformationViewModel.TaskStatus.START : TaskInformationViewModel.TaskStatus.REGISTER);
                Navigation.findNavController(requireView()).navigate(R.id.visitInformationDialog);
                return;

            } else {
                new QuickTaskWrapper(getContext(), getMainActivity(), (ClientNavigationFragment) getParentFragment(), getClass().getSimpleName())
                        .openTask(getMainActivity(), nfcMsg, false, TaskInformationViewModel.TaskSelectionOtions.START_UNPLANED);
                return;
            }
        }
        loadClientVisits();
    }
}
