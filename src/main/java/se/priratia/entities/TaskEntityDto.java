/*
 * Carries a smaller task record for Gson: the task ID in its own taskID field, scheduling flags,
 * deadline and release times, a description, and a list of efforts. Each field is read and written
 * through plain getters and setters. Unlike TaskEntity, it holds efforts as a list. It also has an
 * implicit no-argument constructor, so fields not present in the JSON keep their Java defaults.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TaskEntityDto extends BaseEntity<Integer>
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null when the JSON has no TaskID; it is kept apart from any ID held by
     * BaseEntity.
     */
    @SerializedName("TaskID")
    private Integer taskID;

    @SerializedName("TaskType")
    private String taskType;

    /**
     * A primitive, so a missing GroupID reads as 0.
     */
    @SerializedName("GroupID")
    private int groupID;

    @SerializedName("ResourceID")
    private Integer resourceID;

    @SerializedName("Deadline")
    private Date deadline;

    @SerializedName("ClientTime")
    private boolean clientTime;

    @SerializedName("WorkTime")
    private boolean workTime;

    @SerializedName("ImportantTime")
    private boolean importantTime;

    @SerializedName("ReleaseTime")
    private Date relaseTime;

    @SerializedName("Description")
    private String description;

    /**
     * Bound to "Efforts" like TaskEntity's single EffortEntity field, but parsed here as a list,
     * so the JSON value must be an array for this class.
     */
    @SerializedName("Efforts")
    private List<EffortEntity> effortEntities;

    public Date getDeadline()
    {
        return deadline;
    }

    public String getDescription()
    {
        return description;
    }

    public List<EffortEntity> getEffortEntities()
    {
        return effortEntities;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public Date getRelaseTime()
    {
        return relaseTime;
    }

    public Integer getResourceID()
    {
        return resourceID;
    }

    public Integer getTaskID()
    {
        return taskID;
    }

    public String getTaskType()
    {
        return taskType;
    }

    /**
     * Passes "TaskEntityDto" as the class name to the base key helper, so its keys are built from
     * a different class name than TaskEntity's.
     */
    @Override
    public String getUniqueKey()
    {
        return super.getUniqueKey(getClass().getSimpleName());
    }

    public boolean isClientTime()
    {
        return clientTime;
    }

    public boolean isImportantTime()
    {
        return importantTime;
    }

    public boolean isWorkTime()
    {
        return workTime;
    }

    public void setClientTime(boolean clientTime)
    {
        this.clientTime = clientTime;
    }

    public void setDeadline(Date deadline)
    {
        this.deadline = deadline;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }


    public void setGroupID(int groupID)
    {
        this.groupID = groupID;
    }

    public void setImportantTime(boolean importantTime)
    {
        this.importantTime = importantTime;
    }

    public void setRelaseTime(Date relaseTime)
    {
        this.relaseTime = relaseTime;
    }

    public void setResourceID(Integer resourceID)
    {
        this.resourceID = resourceID;
    }

    public void setTaskID(Integer taskID)
    {
        this.taskID = taskID;
    }

    public void setTaskType(String taskType)
    {
        this.taskType = taskType;
    }

    public void setWorkTime(boolean workTime)
    {
        this.workTime = workTime;
    }

    public void setEffortEntities(List<EffortEntity> effortEntities)
    {
        this.effortEntities = effortEntities;
    }
}
