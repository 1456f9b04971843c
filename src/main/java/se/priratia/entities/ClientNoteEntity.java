/*
 * Models one journal note about a client. The same content is carried under two JSON spellings:
 * "Viktig"/"Important" for the importance flag and "Message"/"Text" for the body. The constructor
 * fills both fields of each pair, setMessage keeps the body pair equal, and the readers pick
 * whichever field is non-null. Notes built on the device can take negative IDs from a shared
 * static counter, which keeps them apart from the IDs the server assigns.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

public class ClientNoteEntity extends BaseEntity<Integer> {
	private final static long serialVersionUID = 1L;
	/**
	 * Starts at 0 and is shared by every ClientNoteEntity in the process.
	 */
	private static int temporaryNoteId;
	@SerializedName("Grupp")
	private String grupp;
	@SerializedName("Personal")
	private String personal;
	@SerializedName("Rubrik")
	private String rubrik;
	@SerializedName("Signatur")
	private String signature;
	@SerializedName("TaskID")
	private Integer taskID;
	@SerializedName("TaskUUID")
	private String taskUUID;

	@SerializedName("ClientID")
	private Integer clientID;
	@SerializedName("AuthorID")
	private Integer authorID;
	@SerializedName("GroupID")
	private Integer groupID;
	@SerializedName("TypeID")
	private Integer typeID;
	@SerializedName("Viktig")
	private Boolean important;
	// Same flag under a second JSON name
	@SerializedName("Important")
	private Boolean viktig;
	@SerializedName("Message")
	private String message;
	@SerializedName("Text")
	private String text;
	@SerializedName("Datum")
	private Date date;
	@SerializedName("Typ")
	private String type;

	/**
	 * typeId is turned into text for the lookup, so typeId 7 is passed to Utils.resolveNames as
	 * "7". The timestamp comes from CalendarUtil.getStockholmNow() rather than from new Date().
	 */
	public ClientNoteEntity(int id, int clientID, int authorID, int groupID, int typeId, boolean important, String message) {
		this.setID(id);
		this.clientID = clientID;
		this.authorID = authorID;
		this.groupID = groupID;
		this.typeID = typeId;
		this.important = important;
		this.viktig = important;
		this.message = message;
		this.text = message;
		this.date = CalendarUtil.getStockholmNow();
		this.type = Utils.resolveNames("NoteType", Integer.toString(typeId));
	}

	/**
	 * Post-decrement returns the current value and then lowers it, so successive calls give 0, -1,
	 * -2 and so on.
	 */
	public static int getTemporaryNoteId() {
		return temporaryNoteId--;
	}

	public Integer getAuthorID() {
		return this.authorID;
	}

	public Integer getClientID() {
		return this.clientID;
	}

	public Date getDate() {
		return this.date;
	}

	public Integer getGroupID() {
		return this.groupID;
	}

	/**
	 * Text wins over Message. A note read from JSON that has only "Message":"Hi" returns "Hi", and
	 * one that has both returns the "Text" value.
	 */
	public String getMessage() {
		if (this.text != null)
			return this.text;
		if (this.message != null)
			return this.message;
		return null;
	}

	public String getSignature() {
		return this.signature;
	}

	public Integer getTaskID() {
		return this.taskID;
	}

	public String getType() {
		return this.type;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	/**
	 * The field from "Viktig" is checked before the one from "Important". If both are null the
	 * note counts as not important.
	 */
	public boolean isImportant() {
		if (this.important != null)
			return this.important;
		if (this.viktig != null)
			return this.viktig;
		return false;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	/**
	 * Both fields are written so that getMessage returns the new value whichever field it checks
	 * first.
	 */
	public void setMessage(String message) {
		this.text = message;
		this.message = message;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTaskID(Integer taskID) {
		this.taskID = taskID;
	}

	public void setTaskUUID(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}
}
