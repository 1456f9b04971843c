package se.priratia.components.visitsplanning;

/**
 * Planning progress: the list should scroll to a position, and the chosen visits have been
 * handed to the chosen employee.
 */
public interface OnVisitsPlannerListener {
    void onScrollPositionChanged(int scrollPosition);

    void onPlanningDone();
}
