/*
 * Holds one key and value pair that Gson reads from JSON. The value stays an untyped Object and is
 * read as a number by parsing its string form.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class AssistanceUtilizationEntity extends BaseEntity<Integer> {

	@SerializedName("Key")
	private String key;

	@SerializedName("Value")
	private Object value;

	public AssistanceUtilizationEntity() {

	}

	public String getKey() {
		return this.key;
	}

	public String getUniqueKey() {
		String className = this.getClass().getSimpleName();
		return this.getUniqueKey(className);
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Parses the value's string form, so a Gson number 45.0 or a string "45" both give 45.0. A
	 * null value or non-numeric text throws.
	 */
	public double getValueAsDouble() {
		return Double.parseDouble(getValue().toString());
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}
}
