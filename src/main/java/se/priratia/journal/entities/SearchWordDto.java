/*
 * Holds a search word that can nest: children holds further SearchWordDto objects, so Gson builds
 * the whole tree from nested "Children" arrays, while parentId names a parent by id. The accessors
 * read or write single fields, except getDeleted, which turns a missing flag into false.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import se.priratia.entities.BaseEntity;

public class SearchWordDto extends BaseEntity<Integer>
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("Children")
	private List<SearchWordDto> children;
	
	@SerializedName("Code")
	private String code;
	
	/**
	 * A boxed Boolean, so an absent "Deleted" key stays null; getDeleted maps that null to false,
	 * and setDeleted always stores a non-null value.
	 */
	@SerializedName("Deleted")
	private Boolean deleted;
	
	@SerializedName("Description")
	private String description;
	
	@SerializedName("Name")
	private String name;
	
	@SerializedName("ParentId")
	private Integer parentId;

	@SerializedName("Required")
	private boolean required;
	
	@SerializedName("Type")
	private String type;
	
	@SerializedName("Unit")
	private String unit;
	
	public List<SearchWordDto> getChildren()
	{
		return children;
	}
	
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Unboxes with a null guard: null and false both give false and only true gives true, so
	 * callers never get a NullPointerException from auto-unboxing.
	 */
	public boolean getDeleted()
	{
		return (deleted == null) ? false : deleted;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Integer getParentId()
	{
		return parentId;
	}
	
	public boolean getRequired()
	{
		return required;
	}
	
	public String getType()
	{
		return type;
	}

	@Override
	public String getUniqueKey()
	{
		return getClass().getSimpleName();
	}
	
	public String getUnit()
	{
		return unit;
	}
	
	public void setChildren(List<SearchWordDto> children)
	{
		this.children = children;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setParentId(Integer parentId)
	{
		this.parentId = parentId;
	}
	
	public void setRequired(boolean required)
	{
		this.required = required;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}
}
