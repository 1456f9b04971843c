/*
 * Holds one task as Gson maps it from JSON, with each field bound to the server key named in its
 * @SerializedName. A task either arrives from the server or comes from the constructor, which
 * builds a local quick task with a generated ID, the current Stockholm time as planned start, and
 * empty lists. getID then returns quickTaskID for quick tasks and the base ID for all others.
 * getKeywordsString turns the TaskStepEntity list into one summary line using localized strings
 * from MainApp. compareTo orders tasks by planned start, putting missing starts last, and the
 * three location getters hide addresses that lack a street or a city.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import se.priratia.MainApp;
import se.priratia.components.KeyValuePair;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

public class TaskEntity extends BaseEntity<Integer>
{
    private static final long serialVersionUID = 1L;

    /**
     * getID uses this in place of the base ID whenever isQuickTask is true; the constructor reads
     * the base ID back into it, so both start with the same value.
     */
    @SerializedName("QuickTaskID")
    private int quickTaskID;

    @SerializedName("Permission")
    private int permission;


    @SerializedName("Title")
    private String title;

    @SerializedName("PlannedStart")
    private Date plannedStart;

    /**
     * Text form of plannedStart. The constructor formats both from the same instant, but
     * setPlannedStart does not update this string, so the two can differ after a change.
     */
    @SerializedName("PlannedStartString")
    private String plannedStartString;

    @SerializedName("PlannedLength")
    private int plannedLength;

    @SerializedName("DoneStart")
    private Date doneStart;

    /**
     * Boxed, so a task with no recorded length can hold null; plannedLength is a primitive and
     * reads 0 when absent.
     */
    @SerializedName("DoneLength")
    private Integer doneLength;

    @SerializedName("ClientID")
    private int clientID;

    @SerializedName("Description")
    private String description;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    /**
     * The constructor stores its specialnotes argument here.
     */
    @SerializedName("Signatures")
    private String signatures;

    @SerializedName("BarcodeTag")
    private String barcodeTag;

    @SerializedName("RFIDTag")
    private String rfidTag;

    @SerializedName("TagType")
    private int tagType;

    /**
     * Boxed, so it may be null; the constructor passes its resourceId argument through unchanged.
     */
    @SerializedName("ResourceID")
    private Integer resourceID;

    @SerializedName("IsQuickTask")
    private boolean isQuickTask;

    @SerializedName("UniqueID")
    private String uniqueID;

    /**
     * Gson leaves this and taskSteps null when the JSON omits them; only the constructor
     * guarantees empty lists.
     */
    @SerializedName("Participants")
    private ArrayList<KeyValuePair> participants;

    @SerializedName("TaskSteps")
    private ArrayList<TaskStepEntity> taskSteps;


    @SerializedName("TaskType")
    private String taskType;

    @SerializedName("KeyNumber")
    private String keyNumber;

    /**
     * The Java name hasKey is bound to the JSON key "Key"; the key's number, if any, is carried
     * separately in keyNumber.
     */
    @SerializedName("Key")
    private boolean hasKey;

    @SerializedName("Number")
    private String number;

    @SerializedName("ExactTime")
    private boolean isExactTime;

    @SerializedName("GroupID")
    private int groupID;

    @SerializedName("Unbooked")
    private boolean isUnbooked;

    @SerializedName("ClientTime")
    private boolean clientTime;

    @SerializedName("ImportantTime")
    private boolean importantTime;

    @SerializedName("WorkTime")
    private boolean workTime;

    @SerializedName("ClientColor")
    private String clientColor;

    @SerializedName("Icons")
    private int icons;

    @SerializedName("PropIcons")
    private String propIcons;

    @SerializedName(("PersonID"))
    private String personID;

    /**
     * Bound to the lower-case key "planTask", unlike the capitalized keys elsewhere; Gson matches
     * names exactly, so the JSON must use this spelling.
     */
    @SerializedName("planTask")
    private boolean planTask = false;

    private boolean isChecked = false;

    @SerializedName("Deadline")
    private Date deadline;

    @SerializedName("ReleaseTime")
    private Date relaseTime;

    @SerializedName("ManualReason")
    private String manualReason;

    @SerializedName("StartLocation")
    private LocationEntity startLocation;

    @SerializedName("StopLocation")
    private LocationEntity stopLocation;

    @SerializedName("TheHows")
    private ArrayList<TheHowEntity> theHows;


    @SerializedName("TimeSpanStart")
    private Date timeSpanStart;

    @SerializedName("TimeSpanEnd")
    private Date timeSpanEnd;


    // client
    @SerializedName("ClientHasWarnings")
    private boolean clientHasWarnings;

    @SerializedName("ClientWarnings")
    private List<WarningEntity> clientWarnings;


    @SerializedName("ClientLocation")
    private LocationEntity clientLocation;


    @SerializedName("InitRFID")
    private boolean initRFID;

    @SerializedName("InitBarcode")
    private boolean initBarcode;

    /**
     * The Java name group is bound to the JSON key "Grupp".
     */
    @SerializedName("Grupp")
    private String group;

    @SerializedName("CommonGroups")
    private String commonGroups;

    @SerializedName("NewNotes")
    private int newNotes;

    // keywords
    @SerializedName("Keywords")
    private String keywords;

    @SerializedName("Efforts")
    private EffortEntity effortEntity;

    public int getPermission()
    {
        return permission;
    }

    public void setPermission(int permission)
    {
        this.permission = permission;
    }

    @Override
    public Integer getDefaultID()
    {
        return -1;
    }

    /**
     * Quick tasks answer quickTaskID and ignore the base ID; other tasks use the base ID. Calling
     * setQuickTask therefore changes which value is returned without changing either field.
     */
    @Override
    public Integer getID()
    {
        if (isQuickTask)
            return quickTaskID;
        else
            return super.getID();
    }

    /**
     * Passes this class's simple name, "TaskEntity", to the base helper that builds the key.
     */
    @Override
    public String getUniqueKey()
    {
        return super.getUniqueKey(getClass().getSimpleName());
    }

    public int getQuickTaskID()
    {
        return quickTaskID;
    }

    /**
     * Joins one summary per step with ", " and returns "" when taskSteps is null or empty.
     * Example: step A (done 5, planned 10, not signing) followed by step B (signing, signedStatus
     * 0, no times) gives "A (5/10 " plus the minutes_short string plus ")", then ", B ", then the
     * unsigned_upper string.
     */
    public String getKeywordsString()
    {
        String ret = "";
        if (taskSteps == null)
            return ret;


        for (int i = 0; i < taskSteps.size(); i++)
        {

            TaskStepEntity t = taskSteps.get(i);
            ret += t.getName();

            // Times are shown when at least one of them is positive, so a step with 0 done and 0
            // planned gets no bracket.
            if (t.getPlannedTime() > 0 || t.getDoneTime() > 0)
            {
                // format is done/planned
                ret += " (" + t.getDoneTime() + "/" + t.getPlannedTime() + " " + MainApp.getInstance().getString(R.string.minutes_short) + ")";
            }

            if (t.isSigning())
            {
                // Status 0 counts as unsigned, and any other value counts as signed.
                if (t.getSignedStatus() == 0)
                    ret += " " + MainApp.getInstance().getString(R.string.unsigned_upper);
                else
                    ret += " " + MainApp.getInstance().getString(R.string.signed_upper);
            }
            // Every step, including the last, gets a trailing separator, which is removed after
            // the loop.
            ret += ", ";
        }
        // Cuts off the final ", "; with no steps, ret is still "" and is left as it is.
        if (ret.length() > 2)
            ret = ret.substring(0, ret.length() - 2);

        return ret;
    }

    public String getTitle()
    {
        return title;
    }

    public Date getPlannedStart()
    {
        return plannedStart;
    }

    public String getPlannedStartString()
    {
        return plannedStartString;
    }

    public int getPlannedLength()
    {
        return plannedLength;
    }

    public int getClientID()
    {
        return clientID;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getSignatures()
    {
        return signatures;
    }

    public String getBarcodeTag()
    {
        return barcodeTag;
    }

    public String getRfidTag()
    {
        return rfidTag;
    }

    public Integer getResourceID()
    {
        return this.resourceID;
    }

    public boolean isQuickTask()
    {
        return isQuickTask;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setPlannedStart(Date plannedStart)
    {
        this.plannedStart = plannedStart;
    }

    public void setQuickTask(boolean isQuickTask)
    {
        this.isQuickTask = isQuickTask;
    }

    public void setPlannedStartString(String plannedStartString)
    {
        this.plannedStartString = plannedStartString;
    }

    public void setPlannedLength(int plannedLength)
    {
        this.plannedLength = plannedLength;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setSignatures(String signatures)
    {
        this.signatures = signatures;
    }

    public void setBarcodeTag(String barcodeTag)
    {
        this.barcodeTag = barcodeTag;
    }

    public void setRfidTag(String rfidTag)
    {
        this.rfidTag = rfidTag;
    }

    public void setResourceID(Integer resourceID)
    {
        this.resourceID = resourceID;
    }

    public void setQuickTaskID(int quickTaskID)
    {
        this.quickTaskID = quickTaskID;
    }

    public String getUniqueID()
    {
        return uniqueID;
    }

    public void setTaskSteps(ArrayList<TaskStepEntity> taskSteps)
    {
        this.taskSteps = taskSteps;
    }

    public ArrayList<TaskStepEntity> getTaskSteps()
    {
        return taskSteps;
    }

    /**
     * Returns null when a location exists but its street or city is null. Callers therefore get
     * either no location or one with both street and city set.
     */
    public LocationEntity getStartLocation()
    {
        if (startLocation == null || (startLocation.getStreet() != null && startLocation.getCity() != null))
            return this.startLocation;
        else
            return null;
    }

    /**
     * Applies the same street-and-city rule as getStartLocation to the stop location.
     */
    public LocationEntity getStopLocation()
    {
        if (stopLocation == null || (stopLocation.getStreet() != null && stopLocation.getCity() != null))
            return this.stopLocation;
        else
            return null;
    }

    public void setIsChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getKeyNumber()
    {
        return keyNumber;
    }

    public boolean hasKey()
    {
        return hasKey;
    }

    public boolean isUnbooked()
    {
        return isUnbooked;
    }

    public boolean isGroupActivity()
    {
        // Because && binds tighter than ||, this is true when both names are null and a title
        // exists, or when both names are blank.
        return firstName == null && lastName == null && title != null || Utils.isBlank(firstName) && Utils.isBlank(lastName);
    }

    public int getGroupID()
    {
        return groupID;
    }

    public String getGroup()
    {
        return group;
    }

    public boolean isExactTime()
    {
        return isExactTime;
    }

    public boolean isClientTime()
    {
        return clientTime;
    }

    public String getClientColor()
    {
        return clientColor;
    }

    public int getIcons()
    {
        return icons;
    }

    public String getPropIcons()
    {
        return propIcons;
    }

    public void setClientColor(String clientColor)
    {
        this.clientColor = clientColor;
    }

    public void setIcons(int icons)
    {
        this.icons = icons;
    }

    public String getPersonID()
    {
        return personID;
    }

    @Override
    public int compareTo(Object another)
    {
        // The argument must be a TaskEntity, or the cast throws. Tasks without a start time sort
        // after tasks that have one.
        TaskEntity otherTask = (TaskEntity) another;

        if (this.plannedStart != null)
        {
            if (otherTask.getPlannedStart() == null)
                return -1;
            // Date.after and before compare instants to the millisecond, so two tasks planned for
            // the same moment return 0. For example, 08:00 against 09:00 gives -1.
            if (plannedStart.after(otherTask.getPlannedStart()))
                return 1;
            else if (plannedStart.before(otherTask.getPlannedStart()))
                return -1;
            else
                return 0;
        } else
        {
            // A task with no planned start equals another such task and sorts after the rest.
            return otherTask.getPlannedStart() == null ? 0 : 1;
        }
    }

    public boolean isPlanTask()
    {
        return planTask;
    }

    public void setGroupID(int groupID)
    {
        this.groupID = groupID;
    }

    public void setInitRFID(boolean initRFID)
    {
        this.initRFID = initRFID;
    }

    public void setInitBarcode(boolean initBarcode)
    {
        this.initBarcode = initBarcode;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setManualReason(String manualReason)
    {
        this.manualReason = manualReason;
    }

    public void setExactTime(boolean isExactTime)
    {
        this.isExactTime = isExactTime;
    }

    public void setPlanTask(boolean planTask)
    {
        this.planTask = planTask;
    }

    public boolean isWorkTime()
    {
        return workTime;
    }

    public boolean hasWarnings()
    {
        return clientHasWarnings;
    }

    public List<WarningEntity> getClientWarnings()
    {
        return clientWarnings;
    }

    public LocationEntity getClientLocation()
    {
        // Applies the same street-and-city rule as getStartLocation to the client location.
        if (clientLocation == null || (clientLocation.getStreet() != null && clientLocation.getCity() != null))
            return this.clientLocation;
        else
            return null;
    }

    public void setTagType(int tagType)
    {
        this.tagType = tagType;
    }

    public boolean isImportantTime()
    {
        return importantTime;
    }

    public ArrayList<TheHowEntity> getTheHows()
    {
        return this.theHows;
    }

    public Date getDoneStart()
    {
        return doneStart;
    }

    public Integer getDoneLength()
    {
        return doneLength;
    }

    public void setDoneStart(Date doneStart)
    {
        this.doneStart = doneStart;
    }

    public void setDoneLength(Integer doneLength)
    {
        this.doneLength = doneLength;
    }

    public void setDescription(String desc)
    {
        this.description = desc;
    }

    public ArrayList<KeyValuePair> getParticipants()
    {
        return participants;
    }

    public void setParticipants(ArrayList<KeyValuePair> participants)
    {
        this.participants = participants;
    }

    /**
     * Builds a quick task locally instead of from JSON. Every field of this class not set here
     * keeps its Java default: flags are false, groupID and tagType are 0, and dates, locations and
     * warnings are null.
     */
    public TaskEntity(int clientId, String title, String firstName, String lastName, String specialnotes, Integer
            resourceId, String barcodeTag, String rfidTag)
    {
        // A single instant feeds both plannedStart and its string form, so the two agree at
        // creation.
        Date now = CalendarUtil.getStockholmNow();
        // The ID is generated first and then read back into quickTaskID, so getID returns the same
        // value whether or not the task is treated as quick.
        super.setID(Utils.randomId());
        this.quickTaskID = super.getID();
        this.permission = 1;
        this.title = title;
        this.plannedStart = now;
        this.plannedStartString = CalendarUtil.format2(now, CalendarUtil.DateFormat.DATE_LONG_TIME);
        this.plannedLength = 0;
        this.clientID = clientId;
        // The description starts as an empty string rather than null.
        this.description = "";
        this.firstName = firstName;
        this.lastName = lastName;
        this.signatures = specialnotes;
        this.barcodeTag = barcodeTag;
        this.rfidTag = rfidTag;
        this.resourceID = resourceId;
        this.isQuickTask = true;
        // Each created task gets a fresh random UUID string.
        this.uniqueID = UUID.randomUUID().toString();
        // These lists start empty rather than null, so callers can add participants, steps or hows
        // straight away.
        this.participants = new ArrayList<>();
        this.taskSteps = new ArrayList<>();
        this.theHows = new ArrayList<>();
    }
}
