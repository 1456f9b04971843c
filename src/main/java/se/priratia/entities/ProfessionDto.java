/*
 * Binds a group id and a profession name from JSON and builds its unique key from those two
 * values.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class ProfessionDto extends BaseEntity<Integer> {
	@SerializedName("GroupId")
	private int groupId;
	@SerializedName("Profession")
	private String profession;

	public ProfessionDto() {
	}

	public int getGroupId() {
		return groupId;
	}

	public String getProfession() {
		return profession;
	}

	/**
	 * The key is the group id followed directly by the profession, with no separator: group 12
	 * with "Nurse" gives "12Nurse", and a null profession gives "12null".
	 */
	@Override
	public String getUniqueKey() {
		return String.valueOf(groupId) + profession;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}
}
