/*
 * A plain mutable holder of three values that does no checking, so reason and start time stay
 * null, and added minutes stay 0, until they are set.
 */
package se.priratia.model;

import java.util.Date;

/**
 * What the manual start screen hands back to the visit details: the reason, the start time and the
 * minutes added to a started visit (0 when it is only started).
 */
public class ManualStartTaskDetailsEntity {
    private String reason;
    private Date startTime;
    private int addedMinutes;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getAddedMinutes() {
        return addedMinutes;
    }

    public void setAddedMinutes(int addedMinutes) {
        this.addedMinutes = addedMinutes;
    }
}
