/*
 * Records one time registration, with planned, actual and attempted start and end times, category
 * data and a temporary id. Callers read and assign the public fields directly. Status and type are
 * derived on demand from Start, End and TimeCategoryID, and instances order by PlannedStart.
 */
package se.priratia.entities;

import java.lang.reflect.Field;
import java.util.Date;

public class RegisteredTimeEntity extends BaseEntity<Integer> {
    public static int START_TEMP_ID = -100;
    public static int END_TEMP_ID = -200;
    public static int BREAK_TEMP_ID = -300;
    private static final long serialVersionUID = 1L;

    public int BreakMins;
    public Date End;
    public String ManualReason;
    public String ManualReason2;
    public Date PlannedEnd;
    public Date PlannedStart;
    public String RFID;
    public Integer SchedID;
    public Date Start;
    public int TempID;
    public String TimeResourceName;
    public int TimeCategoryID;
    public String TimeCategoryName;
    public Date TryEnd;
    public Date TryStart;

    public RegisteredTimeEntity() {
    }


    /**
     * Copies each public field of this class from rt by reflection, including inherited public
     * fields and the public static ids. Private fields such as serialVersionUID are not copied.
     * Access and argument errors are swallowed per field, so the loop goes on past a failed field.
     */
    public void SetValues(RegisteredTimeEntity rt) {
        Field[] thisclassfields = this.getClass().getFields();
        int i = 0;

        while (i < thisclassfields.length) {
            try {
                Field thisfield = thisclassfields[i];
                Object obj = thisfield.get(rt);
                thisfield.set(this, obj);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e2) {
            }
            i++;
        }
        return;
    }

    /**
     * Orders by PlannedStart only. Both entities need a non-null PlannedStart and other must be a
     * RegisteredTimeEntity, or this throws NullPointerException or ClassCastException; equal
     * instants give 0.
     */
    @Override
    public int compareTo(Object other) {
        if (this.PlannedStart.after(((RegisteredTimeEntity) other).PlannedStart)) {
            return 1;
        }
        if (this.PlannedStart.before(((RegisteredTimeEntity) other).PlannedStart)) {
            return -1;
        }
        return 0;
    }


    public Date getPlannedStart() {
        return this.PlannedStart;
    }

    /**
     * Category 1 maps to WORKTIME and 2 to BREAKTIME; any other id, such as 3, gives OTHER.
     */
    public RegTimeType getRegType() {
        if (this.TimeCategoryID == 1) {
            return RegTimeType.WORKTIME;
        }
        return this.TimeCategoryID == 2 ? RegTimeType.BREAKTIME : RegTimeType.OTHER;
    }

    /**
     * A null Start gives IDLE even when End is set; Start set with End null gives RUNNING; both
     * set gives DONE.
     */
    public RegTimeStatus getStatus() {
        return this.Start == null ? RegTimeStatus.IDLE : this.End == null ? RegTimeStatus.RUNNING : RegTimeStatus.DONE;
    }

    @Override
    public String getUniqueKey() {
        return getUniqueKey("RegisteredTimeEntity");
    }


    public enum RegTimeStatus {
        IDLE,
        RUNNING,
        DONE
    }

    public enum RegTimeType {
        WORKTIME,
        BREAKTIME,
        OTHER
    }


    /**
     * id goes into TempID while IDin becomes the entity id, and TryStart and TryEnd begin equal to
     * Start and End.
     */
    public RegisteredTimeEntity(int id, Integer IDin, int timeCategoryID, String timeCategoryName, Date Start, Date End, String manualReason) {
        this.TempID = id;
        setID(IDin);
        this.TimeCategoryID = timeCategoryID;
        this.TimeCategoryName = timeCategoryName;
        this.Start = Start;
        this.End = End;
        this.ManualReason = manualReason;
        this.TryStart = Start;
        this.TryEnd = End;
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }
}
