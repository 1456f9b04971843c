/*
 * Holds one journal note as read from JSON, with Gson mapping each capitalized key, such as
 * "CreatedByName", onto the matching field through its @SerializedName annotation. Gson writes the
 * fields directly, so a key missing from the input leaves an int at 0, a boolean at false and any
 * object field at null. The getters and setters only read and write those fields, with no checks
 * and no copying of lists. getUniqueKey returns a key built from the class name alone.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class NoteViewDto extends BaseEntity<Integer> implements Serializable
{
	/**
	 * Fixed at 1 so that Java serialization keeps accepting stored instances after compatible
	 * field changes; changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
    
	@SerializedName("Blacklist")
	private List<BlacklistDto> blacklist;
    
	@SerializedName("ChildTemplates")
	private List<TemplateDto> childTemplates;

	@SerializedName("ClientId")
	private int clientId;

	@SerializedName("ConnectedFiles")
	private List<FileInfoDto> connectedFiles;

	/**
	 * Boxed, like healthPlanId, parentId and signedById, so that a missing or JSON null value
	 * stays null instead of becoming 0, which lets callers tell an absent link from an id of 0.
	 */
	@SerializedName("CorrectionNoteId")
	private Integer correctionNoteId;

	@SerializedName("Created")
	private Date created;

	@SerializedName("CreatedById")
	private int createdById;

	@SerializedName("CreatedByName")
	private String createdByName;

	@SerializedName("CreatedByTitle")
	private String createdByTitle;

	/**
	 * A Date rather than a flag: null means the key was absent or null in the input, and how the
	 * text becomes a Date depends on the Gson instance that parses it.
	 */
	@SerializedName("CrossedOut")
	private Date crossedOut;

	@SerializedName("CrossedOutReason")
	private String crossedOutReason;

	@SerializedName("Data")
	private List<NoteDataViewDto> data;

	@SerializedName("GroupId")
	private int groupId;
	
	@SerializedName("GroupName")
	private String groupName;

	/**
	 * HasChildren and HasYoungerSibling are taken from the input as they are; nothing in this
	 * class derives them from parentId or from any of the lists.
	 */
	@SerializedName("HasChildren")
	private boolean hasChildren;
	
	@SerializedName("HasYoungerSibling")
	private boolean hasYoungerSibling;
	
	@SerializedName("HealthPlanId")
	private Integer healthPlanId;
	
	/**
	 * Fields with an is prefix keep it only in Java: their getters reuse the field name, while
	 * their setters drop the prefix, for example setFlagged and setInGroup.
	 */
	@SerializedName("IsCreatedByResource")
	private boolean isCreatedByResource;
	
	@SerializedName("IsFlagged")
	private boolean isFlagged;
	
	@SerializedName("IsInGroup")
	private boolean isInGroup;
	
	@SerializedName("IsUserBlacklisted")
	private boolean isUserBlacklisted;
	
	@SerializedName("LawId")
	private int lawId;

	@SerializedName("LawName")
	private String lawName;

	@SerializedName("LifeAreaId")
	private int lifeAreaId;

	@SerializedName("Occurred")
	private Date occurred;

	@SerializedName("ParentId")
	private Integer parentId;

	@SerializedName("PlanName")
	private String planName;

	@SerializedName("PlanType")
	private String planType;

	/**
	 * The five signature fields are independent; nothing here keeps them consistent, so a caller
	 * may see signed set while signedByName is null, or the reverse.
	 */
	@SerializedName("Signed")
	private Date signed;

	@SerializedName("SignedById")
	private Integer signedById;

	@SerializedName("SignedByName")
	private String signedByName;
    
	@SerializedName("SignedByTitle")
	private String signedByTitle;

	@SerializedName("SignedReason")
	private String signedReason;

	@SerializedName("TemplateId")
	private int templateId;
    
	@SerializedName("TemplateName")
	private String templateName;
    
	@SerializedName("TemplateType")
	private String templateType;

	@SerializedName("TypeId")
	private int typeId;

	@SerializedName("TypeName")
	private String typeName;
	
	/**
	 * Returns the stored list itself, which may be null; changes made through the returned list
	 * change this object, and the same holds for the other list getters.
	 */
	public List<BlacklistDto> getBlacklist()
	{
		return blacklist;
	}

	public List<TemplateDto> getChildTemplates()
	{
		return childTemplates;
	}

	public int getClientId()
	{
		return clientId;
	}

	public List<FileInfoDto> getConnectedFiles()
	{
		return connectedFiles;
	}

	public Integer getCorrectionNoteId()
	{
		return correctionNoteId;
	}

	public Date getCreated()
	{
		return created;
	}

	public int getCreatedById()
	{
		return createdById;
	}

	public String getCreatedByName()
	{
		return createdByName;
	}

	public String getCreatedByTitle()
	{
		return createdByTitle;
	}

	public Date getCrossedOut()
	{
		return crossedOut;
	}

	public String getCrossedOutReason()
	{
		return crossedOutReason;
	}

	public List<NoteDataViewDto> getData()
	{
		return data;
	}

	public int getGroupId()
	{
		return groupId;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public Integer getHealthPlanId()
	{
		return healthPlanId;
	}

	public int getLawId()
	{
		return lawId;
	}

	public String getLawName()
	{
		return lawName;
	}

	public int getLifeAreaId()
	{
		return lifeAreaId;
	}

	public Date getOccurred()
	{
		return occurred;
	}

	public Integer getParentId()
	{
		return parentId;
	}

	public String getPlanName()
	{
		return planName;
	}
	
	public String getPlanType()
	{
		return planType;
	}

	public Date getSigned()
	{
		return signed;
	}

	public Integer getSignedById()
	{
		return signedById;
	}

	public String getSignedByName()
	{
		return signedByName;
	}

	public String getSignedByTitle()
	{
		return signedByTitle;
	}

	public String getSignedReason()
	{
		return signedReason;
	}

	public int getTemplateId()
	{
		return templateId;
	}
	
	public String getTemplateName()
	{
		return templateName;
	}

	public String getTemplateType()
	{
		return templateType;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * Builds the key from getClass().getSimpleName() alone, so every NoteViewDto gives
	 * "NoteViewDto" whatever its id or contents, while a subclass would give its own simple name.
	 */
	@Override
	public String getUniqueKey()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Boolean getters drop the get prefix, so hasChildren() returns the field as Gson set it, or
	 * false when the key was missing.
	 */
	public boolean hasChildren()
	{
		return hasChildren;
	}

	public boolean hasYoungerSibling()
	{
		return hasYoungerSibling;
	}

	public boolean isCreatedByResource()
	{
		return isCreatedByResource;
	}

	public boolean isFlagged()
	{
		return isFlagged;
	}

	public boolean isInGroup()
	{
		return isInGroup;
	}

	public boolean isUserBlacklisted()
	{
		return isUserBlacklisted;
	}

	public void setBlacklist(List<BlacklistDto> blacklist)
	{
		this.blacklist = blacklist;
	}

	public void setChildTemplates(List<TemplateDto> childTemplates)
	{
		this.childTemplates = childTemplates;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public void setConnectedFiles(List<FileInfoDto> connectedFiles)
	{
		this.connectedFiles = connectedFiles;
	}

	public void setCorrectionNoteId(Integer correctionNoteId)
	{
		this.correctionNoteId = correctionNoteId;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public void setCreatedById(int createdById)
	{
		this.createdById = createdById;
	}

	public void setCreatedByName(String createdByName)
	{
		this.createdByName = createdByName;
	}
	
	public void setCreatedByResource(boolean isCreatedByResource)
	{
		this.isCreatedByResource = isCreatedByResource;
	}

	public void setCreatedByTitle(String createdByTitle)
	{
		this.createdByTitle = createdByTitle;
	}

	public void setCrossedOut(Date crossedOut)
	{
		this.crossedOut = crossedOut;
	}

	public void setCrossedOutReason(String crossedOutReason)
	{
		this.crossedOutReason = crossedOutReason;
	}

	public void setData(List<NoteDataViewDto> data)
	{
		this.data = data;
	}

	public void setFlagged(boolean isFlagged)
	{
		this.isFlagged = isFlagged;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public void setHasChildren(boolean hasChildren)
	{
		this.hasChildren = hasChildren;
	}

	public void setHasYoungerSibling(boolean hasYoungerSibling)
	{
		this.hasYoungerSibling = hasYoungerSibling;
	}

	public void setHealthPlanId(Integer healthPlanId)
	{
		this.healthPlanId = healthPlanId;
	}

	public void setInGroup(boolean isInGroup)
	{
		this.isInGroup = isInGroup;
	}

	public void setLawId(int lawId)
	{
		this.lawId = lawId;
	}

	public void setLawName(String lawName)
	{
		this.lawName = lawName;
	}

	public void setOccurred(Date occurred)
	{
		this.occurred = occurred;
	}

	/**
	 * Takes a primitive int that is boxed into the Integer field, so a value stored through this
	 * setter is never null; a null parentId comes only from deserialization or the field's
	 * default.
	 */
	public void setParentId(int parentId)
	{
		this.parentId = parentId;
	}

	public void setPlanName(String planName)
	{
		this.planName = planName;
	}
    
	public void setPlanType(String planType)
	{
		this.planType = planType;
	}

	public void setSigned(Date signed)
	{
		this.signed = signed;
	}

	public void setSignedById(Integer signedById)
	{
		this.signedById = signedById;
	}

	public void setSignedByName(String signedByName)
	{
		this.signedByName = signedByName;
	}

	public void setSignedByTitle(String signedByTitle)
	{
		this.signedByTitle = signedByTitle;
	}

	public void setSignedReason(String signedReason)
	{
		this.signedReason = signedReason;
	}

	public void setTemplateId(int templateId)
	{
		this.templateId = templateId;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public void setTemplateType(String templateType)
	{
		this.templateType = templateType;
	}

	public void setTypeId(int typeId)
	{
		this.typeId = typeId;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public void setUserBlacklisted(boolean isUserBlacklisted)
	{
		this.isUserBlacklisted = isUserBlacklisted;
	}

}
