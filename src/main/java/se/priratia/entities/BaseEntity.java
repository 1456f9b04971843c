/*
 * Base for JSON entities: Gson fills one ID from any of the keys ID, Id or id, and getID falls
 * back to a per-subclass default when the ID is absent. Ordering and unique keys both build on
 * getID.
 */
package se.priratia.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import se.priratia.interfaces.IEntity;

public abstract class BaseEntity<T extends Serializable & Comparable> implements IEntity<T> {
	@SerializedName(value = "ID", alternate = {"Id", "id"})
	private T id; // Serialization id

	@Override
	public int compareTo(@NonNull final Object entity) {
		// Casts the argument to BaseEntity and compares the two IDs, so both entities need
		// non-null IDs of the same comparable type.
		return ((Comparable<T>)getID()).compareTo(((BaseEntity<T>)entity).getID());
	}

	public T getDefaultID() {
		return null;
	}

	@Override
	public T getID() {
		return id == null ? getDefaultID() : id;
	}

	/**
	 * Appends the ID to the given name: ClientEntity with ID 7 gives ClientEntity7. The ID must
	 * not be null.
	 */
	public String getUniqueKey(final String className) {
		return className + getID().toString();
	}

	public void setID(final T id) {
		this.id = id;
	}

	public abstract String getUniqueKey();
}
