/*
 * Describes one step of a task, identified only by its name: getID returns the name, and equals
 * compares names alone. TaskEntity.getKeywordsString reads a step's name, planned and done times,
 * isSigning and signedStatus to build its summary. getUniqueKey widens this identity with
 * taskPlannedTime, so the same step name under two planned task times yields two keys. The copy
 * constructor duplicates the step's data into a new object, so the copy's fields can be changed
 * without touching the source.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TaskStepEntity extends BaseEntity<String>
{
    @SerializedName("Name")
    private String name;

    @SerializedName("IsSigned")
    private int signedStatus; // 0 = not signed

    /**
     * Public, so callers may write it directly; the copy constructor leaves it at 0 in the copy.
     */
    @SerializedName("SignedByID")
    public int signedByID;

    @SerializedName("AdditionalSignedInfo")
    private String additionalSignedInfo;

    @SerializedName("PlannedTime")
    private int plannedTime;

    /**
     * Also public and not copied by the copy constructor, so a copy starts with false.
     */
    @SerializedName("SpecifyTime")
    public boolean specifyTime;

    @SerializedName("DoneTime")
    private int doneTime;

    @SerializedName("DeviationReason")
    private String deviationReason;

    @SerializedName("SigningTimespan")
    private int signingTimespan;

    @SerializedName("SigningReminderTime")
    private int signingReminderTime;

    @SerializedName("TimeSigned")
    private Date timeSigned;

    @SerializedName("TaskPlannedTime")
    private Date taskPlannedTime;

    @SerializedName("Signing")
    private boolean isSigning;

    @SerializedName("TextInAppCalendar")
    private String textInAppCalendar;

    /**
     * Starts false on every new or copied step; only setHasReminded changes it.
     */
    @SerializedName("HasReminded")
    private boolean hasReminded = false;

    /**
     * Builds an unsigned, non-signing step that has only a name; its times are 0 and its dates
     * null.
     */
    public TaskStepEntity(String name)
    {
        this.name = name;
        this.signedStatus = 0;
    }

    /**
     * signedStatus keeps its default of 0, so the step starts unsigned.
     */
    public TaskStepEntity(String name, boolean isSigning)
    {
        this.name = name;
        this.isSigning = isSigning;
    }

    /**
     * Copies the name, times, signing data, dates and calendar text from toCopy. The Date fields
     * are shared references, not new Date objects.
     */
    public TaskStepEntity(TaskStepEntity toCopy)
    {
        this.name = toCopy.getName();
        this.signedStatus = toCopy.getSignedStatus();
        this.additionalSignedInfo = toCopy.getAdditionalSignedInfo();
        this.plannedTime = toCopy.getPlannedTime();
        this.doneTime = toCopy.getDoneTime();
        this.deviationReason = toCopy.getDeviationReason();
        this.isSigning = toCopy.isSigning();
        this.signingTimespan = toCopy.getSigningTimespan();
        this.signingReminderTime = toCopy.getSigningReminderTime();
        this.timeSigned = toCopy.getTimeSigned();
        this.taskPlannedTime = toCopy.getTaskPlannedTime();
        this.textInAppCalendar = toCopy.getTextInAppCalendar();
    }

    public String getName()
    {
        return name;
    }

    public int getSignedStatus()
    {
        return signedStatus;
    }

    public String getAdditionalSignedInfo()
    {
        return this.additionalSignedInfo;
    }

    public int getPlannedTime()
    {
        return this.plannedTime;
    }

    public int getDoneTime()
    {
        return this.doneTime;
    }

    public String getDeviationReason()
    {
        return this.deviationReason;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSignedStatus(int signedStatus)
    {
        this.signedStatus = signedStatus;
    }

    public void setAdditionalSignedInfo(String additionalSignedInfo)
    {
        this.additionalSignedInfo = additionalSignedInfo;
    }

    public void setPlannedTime(int plannedTime)
    {
        this.plannedTime = plannedTime;
    }

    public void setDoneTime(int doneTime)
    {
        this.doneTime = doneTime;
    }

    public void setDeviationReason(String deviationReason)
    {
        this.deviationReason = deviationReason;
    }

    /**
     * Two steps with the same name are equal whatever their times or signing status, so
     * List.contains or indexOf finds a step by name alone. For example, a "Meds" step planned at 5
     * equals a "Meds" step planned at 10.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof TaskStepEntity))
        {
            return false;
        }
        // Reached only after the null and type checks, so a null or foreign argument has already
        // returned false.
        if (obj == this)
        {
            return true;
        }
        TaskStepEntity s = (TaskStepEntity) obj;
        if (this.name.equals(s.getName()))
        {
            return true;
        }
        return false;
    }

    public int getSigningTimespan()
    {
        return signingTimespan;
    }

    public void setTimeSigned(Date timeSigned)
    {
        this.timeSigned = timeSigned;
    }

    public Date getTimeSigned()
    {
        return this.timeSigned;
    }

    /**
     * The name doubles as the ID, consistent with equals.
     */
    @Override
    public String getID()
    {
        return this.name;
    }

    public int getSigningReminderTime()
    {
        return this.signingReminderTime;
    }

    public Date getTaskPlannedTime()
    {
        return this.taskPlannedTime;
    }

    public boolean isSigning()
    {
        return this.isSigning;
    }

    /**
     * Joins the class name, the step name and the planned time's toString; a null taskPlannedTime
     * adds the text "null". For a step named "Meds", the key starts "TaskStepEntityMeds" followed
     * by the date text.
     */
    @Override
    public String getUniqueKey()
    {
        return this.getClass().getSimpleName() + this.name + this.taskPlannedTime;
    }

    public String getTextInAppCalendar()
    {
        return this.textInAppCalendar;
    }

    public boolean isHasReminded()
    {
        return hasReminded;
    }

    public void setHasReminded(boolean hasReminded)
    {
        this.hasReminded = hasReminded;
    }
}
