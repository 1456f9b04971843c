/*
 * Holds the law of a plan's order and the plan's name. getDisplayName prefers the name and falls
 * back to the law, so with a null name and a law of "LSS" it shows "LSS". An empty but non-null
 * name is still preferred.
 */
package se.priratia.journal.implementationplan;

/**
 * The law of a plan's order and the name of its first plan.
 */
public class PlanType {

    private String law;
    private String name;

    public String getLaw() {
        return law;
    }

    public void setLaw(String law) {
        this.law = law;
    }

    public void setPlanName(String planName) {
        this.name = planName;
    }

    public String getName() {
        return name;
    }

    /**
     * The plan's name, or the law when the order has no plan.
     */
    public String getDisplayName() {
        return name != null ? name : law;
    }
}
