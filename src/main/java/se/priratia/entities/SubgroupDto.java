/*
 * Carries one subgroup name read from the JSON key "Name", exposed through a getter only.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class SubgroupDto extends BaseEntity<Integer> {
	@SerializedName("Name")
	private String name;


	public SubgroupDto() {
	}

	public String getName() {
		return name;
	}

	@Override
	public String getUniqueKey() {
		return getUniqueKey(getClass().getSimpleName());
	}
}
