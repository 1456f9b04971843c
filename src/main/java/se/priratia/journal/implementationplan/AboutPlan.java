/*
 * Holds the display strings of the plan's about card. The setters are named after the plan data
 * they are filled from, but they store under the card's row names: setTitle fills assignment,
 * setCreated fills planStart, setFollowUp fills plannedFollowUp and setLastUpdated fills
 * latestFollowUp. A getter's name therefore tells which row it feeds, not which setter filled it.
 * Every field stays null until its setter is called.
 */
package se.priratia.journal.implementationplan;

/**
 * The "about the plan" card: assignment, goal, dates and the responsible person, as display text.
 */
public class AboutPlan {

    private String assignment;
    private String goal;
    private String planStart;
    private String established;
    private String plannedFollowUp;
    /**
     * Filled by setResponsibleName and read back through getResponsiblePerson.
     */
    private String responsiblePerson;
    private String latestFollowUp;

    /**
     * The plan's title is what the assignment row shows.
     */
    public void setTitle(String title) {
        this.assignment = title;
    }

    public void setGeneralTarget(String generalTarget) {
        this.goal = generalTarget;
    }

    public void setResponsibleName(String responsibleName) {
        this.responsiblePerson = responsibleName;
    }

    public void setCreated(String created) {
        this.planStart = created;
    }

    public void setEstablished(String established) {
        this.established = established;
    }

    public void setFollowUp(String followUp) {
        this.plannedFollowUp = followUp;
    }

    public void setLastUpdated(String lastUpdated) {
        this.latestFollowUp = lastUpdated;
    }

    public String getAssignment() {
        return assignment;
    }

    public String getGoal() {
        return goal;
    }

    public String getPlanStart() {
        return planStart;
    }

    public String getEstablished() {
        return established;
    }

    public String getPlannedFollowUp() {
        return plannedFollowUp;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public String getLatestFollowUp() {
        return latestFollowUp;
    }
}
