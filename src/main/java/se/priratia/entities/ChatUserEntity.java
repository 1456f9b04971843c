/*
 * Wraps one user UUID; its unique key is that UUID's string form, with no class-name prefix.
 */
package se.priratia.entities;

import java.util.UUID;

public class ChatUserEntity extends BaseEntity<UUID> {
	private static final long serialVersionUID = 1L;

	public ChatUserEntity(UUID id) {
		this.setID(id);
	}

	public String getUniqueKey() {
		return this.getID().toString();
	}
}
