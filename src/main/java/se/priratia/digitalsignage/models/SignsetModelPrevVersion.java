/*
 * A plain holder for one row of the signing card: the step's name, status text, status, time and
 * list position. The source TaskStepEntity is kept as the link to open it. Every field is set once
 * in the constructor and only read afterwards.
 */
package se.priratia.digitalsignage.models;

import se.priratia.digitalsignage.enums.SignStatus;
import se.priratia.entities.TaskStepEntity;

/**
 * A task step marked for signing, the form signing took before signsets, as a row of the visit's
 * signing card.
 */
public class SignsetModelPrevVersion {
    private String name;
    private String statusText;
    private SignStatus signStatus;
    private String time;
    private int position;
    /**
     * The task step this row was built from, handed back to whoever opens the row.
     */
    private TaskStepEntity link;

    public SignsetModelPrevVersion(String name, String statusText, SignStatus signStatus, String time, int position, TaskStepEntity link) {
        this.name = name;
        this.statusText = statusText;
        this.signStatus = signStatus;
        this.time = time;
        this.position = position;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getStatusText() {
        return statusText;
    }

    public SignStatus getSignStatus() {
        return signStatus;
    }

    public String getTime() {
        return time;
    }

    public TaskStepEntity getLink() {
        return link;
    }
}
