/*
 * Holds a subject as Gson reads it: a name, a type, a free-form data string, a parentId link that
 * stays null when absent, and three texts for a search-word label, help text and button. Getters
 * expose every field, but setters cover only data, deleted, name, parentId and type, so within
 * this class the three search-word texts are written only by deserialization.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class SubjectDto extends BaseEntity<Integer>
{
	@SerializedName("Data")
	private String data;
	
	@SerializedName("Deleted")
	private boolean deleted;
	
	@SerializedName("Name")
	private String name;

	@SerializedName("ParentId")
	private Integer parentId;

	@SerializedName("SearchwordButtonText")
	private String searchwordButtonText;
	
	@SerializedName("SearchwordHelpText")
	private String searchwordHelpText;
	
	@SerializedName("SearchwordLabel")
	private String searchwordLabel;
	
	@SerializedName("Type")
	private String type;
	
	public String getData()
	{
		return data;
	}

	public String getName()
	{
		return name;
	}

	public Integer getParentId()
	{
		return parentId;
	}
	
	public String getSearchwordButtonText()
	{
		return searchwordButtonText;
	}
	
	public String getSearchwordHelpText()
	{
		return searchwordHelpText;
	}

	public String getSearchwordLabel()
	{
		return searchwordLabel;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public String getUniqueKey()
	{
		// Returns "SubjectDto" for every instance, whatever its id.
		return getClass().getSimpleName();
	}

	public boolean isDeleted()
	{
		return deleted;
	}
	
	public void setData(String data)
	{
		this.data = data;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParentId(Integer parentId)
	{
		this.parentId = parentId;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
