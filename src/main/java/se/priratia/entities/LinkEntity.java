/*
 * An immutable pair of title and description, both set once in the constructor.
 */
package se.priratia.entities;

/**
 * A link shown in a list: a title and a description that may hold web addresses.
 */
public class LinkEntity {
	private final String title;

	private final String description;

	public LinkEntity(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
