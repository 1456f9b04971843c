/*
 * Carries one named configuration entry, a name and a value filled from the JSON keys "ConfigName"
 * and "Value". The value stays a raw string, and nothing here parses it.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class PublicConfigsEntity extends BaseEntity<Integer> {
	private static final long serialVersionUID = 1L;
	@SerializedName("ConfigName")
	private String configName;
	@SerializedName("Value")
	private String value;


	public PublicConfigsEntity() {
	}

	public String getConfigName() {
		return configName;
	}

	@Override
	public String getUniqueKey() {
		return getUniqueKey(getClass().getSimpleName());
	}

	public String getValue() {
		return value;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
