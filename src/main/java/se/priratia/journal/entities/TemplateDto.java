/*
 * Holds a template that nests: children holds more TemplateDto objects and subjects holds
 * TemplateSubjectDto entries, so Gson builds a tree from nested JSON. The list getters never
 * return null, and getUniqueKey returns "TemplateDto" for every instance.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class TemplateDto extends BaseEntity<Integer>
{
	@SerializedName("Children")
	private List<TemplateDto> children;
	
	/**
	 * The Java name is description but the JSON key is "TemplateDescription"; changing the
	 * annotation value changes which key is read and written.
	 */
	@SerializedName("TemplateDescription")
	private String description;

	@SerializedName("ExtraLinks")
	private Integer extraLinks;
	
	@SerializedName("Name")
	private String name;
	
	@SerializedName("NoteTypeId")
	private int noteTypeId;
	
	@SerializedName("Order")
	private Integer order;
	
	@SerializedName("Subjects")
	private List<TemplateSubjectDto> subjects;
	
	@SerializedName("Type")
	private String type;

	public List<TemplateDto> getChildren()
	{
		// When children is null, this returns a fresh empty list that is not stored, so adding to
		// it leaves this object unchanged; use setChildren to attach a list.
		return children != null ? children : new ArrayList<>();
	}

	public String getDescription()
	{
		return description;
	}

	public Integer getExtraLinks()
	{
		return extraLinks;
	}
	
	public String getName()
	{
		return name;
	}

	public int getNoteTypeId()
	{
		return noteTypeId;
	}
	
	public Integer getOrder()
	{
		return order;
	}

	public List<TemplateSubjectDto> getSubjects()
	{
		return subjects != null ? subjects : new ArrayList<>();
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

	public void setChildren(List<TemplateDto> children)
	{
		this.children = children;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setExtraLinks(Integer extraLinks)
	{
		this.extraLinks = extraLinks;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setNoteTypeId(int noteTypeId)
	{
		this.noteTypeId = noteTypeId;
	}
	
	/**
	 * The int argument is boxed into the Integer field, so an order set here is never null; it is
	 * null only when the "Order" key was absent or null.
	 */
	public void setOrder(int order)
	{
		this.order = order;
	}
	
	public void setSubjects(List<TemplateSubjectDto> subjects)
	{
		this.subjects = subjects;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
