package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Names a group and its subgroups as read from JSON, and keys it by class name through BaseEntity.
 */
public class GroupDto extends BaseEntity<Integer> {

	@SerializedName("Name")
	private String name;
	@SerializedName("Subgroups")
	private List<SubgroupDto> subgroups;

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the stored list itself; it is null if "Subgroups" was absent.
	 */
	public List<SubgroupDto> getSubgroups() {
		return this.subgroups;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}
}
