/*
 * An outgoing plain-text message addressed to a list of chat users, with the content type fixed to
 * text/plain. The message ID starts null and getID returns it, so getUniqueKey needs messageId to
 * be set first.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class ChatMessageRecipientsEntity extends BaseEntity<UUID> {
	private static final long serialVersionUID = 1L;

	@SerializedName("Text")
	private String text;

	@SerializedName("MessageId")
	private UUID messageId;

	@SerializedName("ContentType")
	private String contentType;

	@SerializedName("Recipients")
	private List<ChatUserEntity> recipients;

	public ChatMessageRecipientsEntity(String text, List<ChatUserEntity> recipients) {
		this.text = text;
		this.messageId = null;
		this.contentType = "text/plain";
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.recipients = recipients;
	}

	public UUID getMessageId() {
		return messageId;
	}

	public String getText() {
		return text;
	}

	public String getUniqueKey() {
		String className = this.getClass().getSimpleName();
		return this.getUniqueKey(className);
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public UUID getID() {
		return messageId;
	}
}
