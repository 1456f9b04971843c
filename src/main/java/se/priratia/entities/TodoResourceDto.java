/*
 * Maps a resource entry from JSON: its ID, full name, profession, and the groups the resource is
 * active in. It does not extend BaseEntity and has no unique key. The no-argument constructor
 * leaves every field null. The three-argument constructor builds an entry by hand, boxing the int
 * id and leaving activeGroups null.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TodoResourceDto
{

    @SerializedName("ID")
    private Integer id;

    @SerializedName("FullName")
    private String fullName;

    @SerializedName("Profession")
    private String profession;

    @SerializedName("ActiveGroups")
    private List<ActiveGroups> activeGroups;

    public List<ActiveGroups> getActiveGroups()
    {
        return activeGroups;
    }

    public String getFullName()
    {
        return fullName;
    }

    public Integer getId()
    {
        return id;
    }

    public String getProfession()
    {
        return profession;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setProfession(String profession)
    {
        this.profession = profession;
    }

    public TodoResourceDto()
    {
    }

    public TodoResourceDto(int id, String fullname, String profession)
    {
        this.id = id;
        this.fullName = fullname;
        this.profession = profession;
    }

    public class ActiveGroups
    {
        @SerializedName("Name")
        private String groupName;

        @SerializedName("ID")
        private int id;

        public String getGroupName()
        {
            return groupName;
        }

        public int getId()
        {
            return id;
        }
    }
}
