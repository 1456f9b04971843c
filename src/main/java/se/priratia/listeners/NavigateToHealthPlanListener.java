/*
 * Passes only the plan's id to whoever opens the plan.
 */
package se.priratia.listeners;

/**
 * A client plan was tapped: open it.
 */
public interface NavigateToHealthPlanListener {
    void navigateToHealthPlan(int healthPlanId);
}
