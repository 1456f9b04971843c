/*
 * A client warning read from JSON. The Image int is the flag that chooses its icon, and a missing
 * key gives 0.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A client warning: a title, an optional value line and the status flag that picks its icon.
 */
public class WarningEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Title")
	private String title;

	@SerializedName("Value")
	private String value;

	@SerializedName("Image")
	private int image;

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public int getImage() {
		return image;
	}
}
