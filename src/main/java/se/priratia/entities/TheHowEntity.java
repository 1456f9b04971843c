/*
 * Holds one Gson-mapped entry with a title, description, goal and interval, the kind TaskEntity
 * keeps in its "TheHows" list. Like TaskEntity, it reports -1 as its default ID and builds its
 * unique key from its own class name.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class TheHowEntity extends BaseEntity<Integer>
{
    private static final long serialVersionUID = 1L;

    @SerializedName("Title")
    private String title;

    @SerializedName("Description")
    private String description;

    @SerializedName("Goal")
    private String goal;


    /**
     * Public and without accessors, so callers read and write it directly.
     */
    @SerializedName("Interval")
    public String interval;


    @Override
    public Integer getDefaultID()
    {
        return -1;
    }

    @Override
    public String getUniqueKey()
    {
        return super.getUniqueKey(getClass().getSimpleName());
    }

    public String getDescription()
    {
        return description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getGoal()
    {
        return goal;
    }
}
