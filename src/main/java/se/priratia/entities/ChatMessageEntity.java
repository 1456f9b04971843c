/*
 * A single chat message, either created locally by the caller or read from JSON, and ordered by
 * its send time. The constructor marks it as sent by the caller, with status 0 and the time from
 * CalendarUtil.getStockholmNow(). Its identity is the message UUID, not the inherited ID field.
 */
package se.priratia.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

import se.priratia.utils.CalendarUtil;

public class ChatMessageEntity extends BaseEntity<UUID> {
	private static final long serialVersionUID = 1L;

	@SerializedName("Text")
	private String text;

	@SerializedName("SentByCaller")
	private boolean sentByCaller;

	@SerializedName("MessageId")
	private UUID messageId;

	@SerializedName("Status")
	private int status;

	@SerializedName("Sent")
	private Date sent;

	@SerializedName("ContentType")
	private String contentType;

	public ChatMessageEntity(UUID messageId, String text) {
		this.text = text;
		this.sentByCaller = true;
		this.messageId = messageId;
		this.status = 0;
		this.sent = CalendarUtil.getStockholmNow();
	}

	@Override
	public int compareTo(@NonNull Object chatMessageDto) {
		// Orders by the Sent timestamp, oldest first: a message sent earlier returns -1, and equal
		// times give 0 with no further tie-break. Both timestamps must be non-null.
		if(sent.after(((ChatMessageEntity)chatMessageDto).getSent())) { return 1; }
		else if(sent.before(((ChatMessageEntity)chatMessageDto).getSent())) { return -1; }
		else { return 0; }
	}

	public UUID getMessageId() {
		return messageId;
	}

	public Date getSent() {
		return sent;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public String getUniqueKey() {
		String className = this.getClass().getSimpleName();
		return this.getUniqueKey(className);
	}

	public boolean isSentByCaller() {
		return sentByCaller;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public UUID getID() {
		// Returns messageId, so getUniqueKey uses it and the inherited ID field is ignored.
		return messageId;
	}
}
