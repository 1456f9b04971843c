/*
 * Keeps the planning state for one visit list. startPlanning checks the long-pressed visit,
 * refreshes the adapter and tells the listener to scroll and show tab 2. stopPlanning gathers the
 * checked visits from the full list and clears their checks, then runs one bind or unbind worker
 * per visit. It notifies the listener once every worker has finished. The fields tasks,
 * shownTasks, planning and the weak activity reference are shared by all of these steps, and
 * setTasks should come before the filter or planning is used.
 */
package se.priratia.components.visitsplanning;

import android.widget.Filter;

import androidx.work.Data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.priratia.MainActivity;
import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ResourceEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.mobilomsorg.R;
import se.priratia.listeners.WorkCompletionListener;
import se.priratia.requests.workers.BindTaskWorker;
import se.priratia.requests.workers.UnbindTaskWorker;
import se.priratia.requests.workers.WorkerWrapper;
import se.priratia.utils.WorkManagerUtils;

/**
 * Planning visits on another employee: a long press starts it with that visit checked, taps
 * check more visits, and stopping with an employee binds the checked visits to that employee
 * (or unbinds them for the "unplanned" entry, resource id -1).
 */
public class VisitsPlanner {

    /**
     * This may be null, and every call checks for that first.
     */
    private OnVisitsPlannerListener listener;
    private EntityCollection tasks = new EntityCollection();
    /**
     * This is the same object as tasks until the filter publishes a new, filtered collection.
     */
    private EntityCollection shownTasks = new EntityCollection();
    private boolean planning;
    /**
     * A WeakReference does not keep the activity alive. If the activity has gone, failure toasts
     * are skipped.
     */
    private WeakReference<MainActivity> activity = new WeakReference<>(null);
    private Filter filter;

    public void setListener(OnVisitsPlannerListener listener) {
        this.listener = listener;
    }

    /**
     * The visits of the list, in list order.
     */
    public void setTasks(EntityCollection tasks) {
        // A null list becomes an empty collection, so the loops below never see null. Resetting
        // shownTasks here throws away any earlier filter result.
        this.tasks = tasks != null ? tasks : new EntityCollection();
        this.shownTasks = this.tasks;
    }

    /**
     * The visits as the list shows them, after getFilter.
     */
    public EntityCollection getTasks() {
        return shownTasks;
    }

    /**
     * Filters the planner's visits as the list does: "true" leaves out the done visits.
     */
    public Filter getFilter() {
        // The filter is created on first use and reused afterwards.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence hideDone) {
                    EntityCollection result = new EntityCollection();
                    // Boolean.parseBoolean accepts only "true" in any letter case. "TRUE" hides
                    // done visits, while null, "yes" or "false" keep them all.
                    boolean hide = hideDone != null && Boolean.parseBoolean(hideDone.toString());
                    // The loop runs over a snapshot copy, because performFiltering runs on a
                    // worker thread while tasks may be replaced.
                    for (IEntity entity : new ArrayList<>(tasks)) {
                        // Every entity in tasks must be a TaskEntity, or this cast throws.
                        TaskEntity task = (TaskEntity) entity;
                        // A visit counts as done only when both its done start and its done length
                        // are set.
                        if (hide && task.getDoneStart() != null && task.getDoneLength() != null)
                            continue;
                        result.add(entity);
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This only swaps the shown collection. Refreshing the adapter is left to the
                    // caller.
                    shownTasks = (EntityCollection) results.values;
                }
            };
        }
        return filter;
    }

    public boolean isPlanning() {
        return planning;
    }

    /**
     * Starts planning with the visit at position checked.
     */
    public void startPlanning(MainActivity activity, WeakReference<EntityAdapter> adapterReference, int position) {
        this.activity = new WeakReference<>(activity);
        planning = true;

        EntityAdapter adapter = adapterReference.get();
        if (adapter != null) {
            // The position indexes the adapter, and only a TaskEntity item is checked.
            Object item = adapter.getItem(position);
            if (item instanceof TaskEntity)
                ((TaskEntity) item).setIsChecked(true);
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onScrollPositionChanged(position);
            listener.onTabSelected(2);
        }
    }

    /**
     * Ends planning. With switchVisits and an employee (not the "select" entry, id -2) the checked
     * visits are bound to that employee, or unbound for id -1. The checks are cleared either way.
     *
     * @return Whether visits were handed over.
     */
    public boolean stopPlanning(WeakReference<EntityAdapter> adapterReference, boolean switchVisits, ResourceEntity resource) {
        // This walks the whole list, so visits hidden by the filter still count if they are
        // checked.
        List<TaskEntity> selected = new ArrayList<>();
        for (IEntity entity : tasks) {
            TaskEntity task = (TaskEntity) entity;
            if (task.isChecked()) {
                selected.add(task);
                task.setIsChecked(false);
            }
        }
        // Checks are cleared and planning is turned off before the early return below, so a
        // cancelled plan also resets the list.
        planning = false;

        EntityAdapter adapter = adapterReference.get();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // No work is started when switching is off, no employee is given, the "select" entry (-2)
        // is chosen or nothing was checked. For example, with three checked visits and id -2, it
        // returns false.
        if (!switchVisits || resource == null || resource.getResourceID() == -2 || selected.isEmpty())
            return false;

        // A one-element array works as a mutable counter that the anonymous listeners can change.
        // For example, with three visits the listener is notified after the third completion.
        final int[] remaining = {selected.size()};
        for (TaskEntity task : selected) {
            WorkerWrapper worker;
            if (resource.getResourceID() == -1) {
                worker = new UnbindTaskWorker(task);
            } else {
                // The task gets the target resource id before the bind worker is built from it.
                task.setResourceID(resource.getResourceID());
                worker = new BindTaskWorker(task);
            }
            WorkManagerUtils.runWorker(worker, new WorkCompletionListener() {
                @Override
                public void onEnqueued(UUID uuid) {
                    // onSucceeded or onFailed follows once the work has run.
                }

                @Override
                public void onSucceeded(Data data, UUID uuid) {
                    done();
                }

                @Override
                public void onFailed(Data data) {
                    MainActivity mainActivity = activity.get();
                    if (mainActivity != null)
                        mainActivity.showErrorToast(mainActivity.getString(R.string.plan_visits_failed));
                    // A failure still counts down, so the listener is told once every worker has
                    // finished, whether each one succeeded or failed.
                    done();
                }

                private void done() {
                    // With no listener, the counter still runs down but nothing is reported.
                    if (--remaining[0] == 0 && listener != null) {
                        listener.onPlanningDone();
                        listener.onRefresh();
                    }
                }
            });
        }
        return true;
    }
}
