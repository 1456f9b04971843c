/*
 * Holds one phrase text with its title and law, plus the ids of the journal type and template
 * subject it belongs to, as Gson maps them from the JSON keys. Every accessor reads or writes a
 * single field, and getUniqueKey returns "PhraseTextDto" for every instance.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class PhraseTextDto extends BaseEntity<Integer>
{
	@SerializedName("JournalTypeId")
	private int journalTypeId;
	
	@SerializedName("Law")
	private String law;
	
	@SerializedName("TemplateSubjectId")
	private int templateSubjectId;
	
	@SerializedName("Text")
	private String text;
	
	@SerializedName("Title")
	private String title;
	
	/**
	 * Reads as false when the key is absent, because Gson leaves the primitive at its default.
	 */
	@SerializedName("UserDefined")
	private boolean userDefined;
	
	public int getJournalTypeId()
	{
		return journalTypeId;
	}
	
	public String getLaw()
	{
		return law;
	}
	
	public int getTemplateSubjectId()
	{
		return templateSubjectId;
	}

	public String getText()
	{
		return text;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public String getUniqueKey()
	{
		return getClass().getSimpleName();
	}

	public boolean isUserDefined()
	{
		return userDefined;
	}

	public void setJournalTypeId(int journalTypeId)
	{
		this.journalTypeId = journalTypeId;
	}

	public void setLaw(String law)
	{
		this.law = law;
	}
	
	public void setTemplateSubjectId(int templateSubjectId)
	{
		this.templateSubjectId = templateSubjectId;
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setUserDefined(boolean userDefined)
	{
		this.userDefined = userDefined;
	}
}
