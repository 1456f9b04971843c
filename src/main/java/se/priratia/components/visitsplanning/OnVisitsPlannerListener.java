/*
 * Each callback has an empty default body, so a listener overrides only the events it handles.
 */
package se.priratia.components.visitsplanning;

/**
 * Planning progress: the list should scroll to a position, and the chosen visits have been
 * handed to the chosen employee. A list with its own planner bar is also told when planning
 * starts (tab 2: show the bar) and when its visits should be read again.
 */
public interface OnVisitsPlannerListener {
    default void onScrollPositionChanged(int scrollPosition) { }

    default void onPlanningDone() { }

    /**
     * VisitsPlanner calls this with 2 when planning starts.
     */
    default void onTabSelected(int position) { }

    default void onRefresh() { }
}
