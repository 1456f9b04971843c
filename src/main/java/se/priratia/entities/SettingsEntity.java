/*
 * One setting read from JSON as a name ("Attr") and a text value ("Value"). Its serialVersionUID
 * is fixed so stored copies stay readable.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One user setting from the login answer: its name and its text value.
 */
public class SettingsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Attr")
	private String attr;

	@SerializedName("Value")
	private String value;

	public String getAttr() {
		return attr;
	}

	public String getValue() {
		return value;
	}
}
