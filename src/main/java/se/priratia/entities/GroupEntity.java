package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a group's name and address, plus a group ID and a resource ID that are kept apart from the
 * entity ID inherited from BaseEntity.
 */
public class GroupEntity extends BaseEntity<Integer> {

	private final static long serialVersionUID = 1L;

	@SerializedName("Address")
	private String address;
	/**
	 * A primitive int, so an absent "GroupID" reads as 0, not null.
	 */
	@SerializedName("GroupID")
	private int groupID;
	@SerializedName("Name")
	private String name;
	@SerializedName("ResourceID")
	private int resourceID;

	public String getAddress() {
		return this.address;
	}

	public int getGroupID() {
		return this.groupID;
	}

	public String getName() {
		return this.name;
	}

	public int getResourceID() {
		return this.resourceID;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}
}
