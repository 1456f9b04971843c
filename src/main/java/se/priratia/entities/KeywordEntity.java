package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a keyword with its title, type, parent and groups, and flags for flat-rate, medical,
 * signing and specify-time tasks. It can be filled from JSON or created from an ID alone.
 */
public class KeywordEntity extends BaseEntity<Integer> {

	private final static long serialVersionUID = 1L;

	@SerializedName("FlatRateTask")
	private boolean flatRateTask;
	/**
	 * Groups and parent are held as raw strings; nothing in this class splits or resolves them.
	 */
	@SerializedName("Groups")
	private String groups;
	@SerializedName("MedicalTask")
	private boolean medicalTask;
	@SerializedName("Parent")
	private String parent;
	@SerializedName("Signing")
	private boolean signing;
	@SerializedName("SpecifyTime")
	private boolean specifyTime;
	@SerializedName("Title")
	private String title;
	@SerializedName("Type")
	private String type;

	/**
	 * Used by Gson; every field stays null or false until it is filled.
	 */
	public KeywordEntity() {}

	/**
	 * Creates a keyword that carries only its ID, with the title and all flags left unset.
	 */
	public KeywordEntity(int keywordID) {
		this.setID(keywordID);
	}

	public String getGroups() {
		return this.groups;
	}

	public String getParent() {
		return this.parent;
	}

	public String getTitle() {
		return this.title;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public boolean isFlatRateTask() {
		return this.flatRateTask;
	}

	public boolean isMedicalTask() {
		return this.medicalTask;
	}

	public boolean isSigning() {
		return this.signing;
	}

	public boolean isSpecifyTime() {
		return this.specifyTime;
	}

	public void setFlatRateTask(boolean flatRateTask) {
		this.flatRateTask = flatRateTask;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}
}
