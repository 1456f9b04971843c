/*
 * Carries one audit entry, built by LogActionCreator.sendLogEntry, with Gson field names mapped to
 * PascalCase JSON keys. Operation, object type and user are plain ints and always present. Object,
 * client and group ids are nullable Integers. The nested enums give names to the integer codes.
 * The BaseEntity identity overrides return fixed values, so every entry looks the same there.
 */
package se.priratia.logging;

import com.google.gson.annotations.SerializedName;

import se.priratia.MainApp;
import se.priratia.entities.BaseEntity;

public class LogEntity extends BaseEntity<Integer> {

	private static MainApp app = MainApp.getInstance();

	/**
	 * With Gson, each field is written under the name in its SerializedName annotation, for
	 * example objTypeID becomes "ObjTypeID".
	 */
	@SerializedName("Operation")
	private int operation;
	@SerializedName("ObjTypeID")
	private int objTypeID;
	@SerializedName("UserID")
	private int userID;
	@SerializedName("Detail")
	private String detail;
	/**
	 * These three stay Integer, so null can be stored for an entry that has no object, client or
	 * group.
	 */
	@SerializedName("ObjID")
	private Integer objID;
	@SerializedName("ClientID")
	private Integer clientID;
	@SerializedName("GroupID")
	private Integer groupID;

	/**
	 * Copies every argument as-is without checks. Callers pass codes from the enums below through
	 * getValue.
	 */
	public LogEntity(int operation, int objTypeID, int userID, String detail,
					 Integer objID, Integer clientID, Integer groupID) {

		this.operation = operation;
		this.objTypeID = objTypeID;
		this.userID = userID;
		this.detail = detail;
		this.objID = objID;
		this.clientID = clientID;
		this.groupID = groupID;
	}

	/**
	 * Several names share one meaning under different codes, such as CLIENT 4, CLIENT_ALT 9 and
	 * CLIENT_ALT2 29, so compare codes and not names when matching server data.
	 */
	public enum AuditLogType {
		PATCH(0),
		NOTE(3),
		NOTE_ALT(13),
		TASK(12),
		TASK_ALT(2),
		TASK_ALT2(10),
		SCHEDULE_SLOT(7),
		TASK_RECURRING(11),
		TASK_RECURRING_ALT(20),
		ECONOMIC_UNIT(14),
		SUBGROUP(22),
		TRAIL_RESOURCE(31),
		ABSENCE_PERIOD(32),
		SERVICE_ORDER_LEGACY1(33),
		SERVICE_ORDER_LEGACY2(62),
		ORDER(65),
		LIFEAREA(66),
		ORDER_TASKSTEP(67),
		CARE_PERIOD(34),
		JOURNAL(35),
		HEALTHPLAN(36),
		GROUP(17),
		GROUP_ALT(6),
		CLIENT_CONTACT(18),
		CLIENT(4),
		CLIENT_ALT(9),
		CLIENT_ALT2(29),
		KEYWORD(15),
		KEYWORD_ALT(5),
		RESOURCE(1),
		RESOURCE_ALT(8),
		RESOURCE_ALT2(28),
		REPORT(50),
		BASE_SCHEDULE(51),
		ROLLING_SCHEDULE(52),
		DAILY_SCHEDULE(53),
		SHIFT_INQUIRY(54),
		SCHEDULE_TEMPLATE(55),
		ATTENTIONINFO(63),
		CLINIC(64),
		DEVIATION(68),
		NPO_URL(69),
		PHRASE_TEXTS(70),
		WEB_TOKEN(110),
		TAG(120),
		FILE(130),
		REGTIME(140),
		PURGE(150),
		PURGENOTES(151),
		PURGETODOS(152),
		FORM_QUESTIONNAIRE(160),
		FORM_PROTOCOL(165),
		VIGILANS(200),
		PROFESSION(201),
		ATTENTIONLINK(202),
		ATTENTIONLINKGROUP(203),
		SYNC_REQUEST(204),
		ACTION_PLAN(220),
		SERVICE_ORDER(230),
		GBPU(243),
		TODO(244),
		OBJECT_REGISTER(245),
		CLIENT_WARNING(246),
		NAMED_LOCATION(247),
		DRAFT(248),
		SPAR(249),
		SIGNSET(250),
		PREPARATION(251),
		NURSING(252),
		MONITORING(253),
		CONFIG(254),
		VIEW_CONFIG(255),
		VIEW(30);

		private final int value;

		AuditLogType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Its codes are the same as AuditLog.Operation, which is the type LogActionCreator accepts.
	 */
	public enum Operation {
		VISIT(2),
		CREATED(101),
		CHANGED(102),
		DELETED(103),
		USED(104),
		SIGNSET(250);

		private final int value;

		Operation(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public Integer getClientID() {
		return clientID;
	}

	public void setClientID(Integer id) {
		this.clientID = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public Integer getObjID() {
		return objID;
	}

	public void setObjID(Integer objID) {
		this.objID = objID;
	}

	public int getObjTypeID() {
		return objTypeID;
	}

	public void setObjTypeID(int objTypeID) {
		this.objTypeID = objTypeID;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * A fixed -1 instead of a stored id, because the entry has no id field of its own.
	 */
	@Override
	public Integer getID() {
		return -1;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}

	/**
	 * The key is built from the simple class name, so every LogEntity gets the same key.
	 */
	@Override
	public String getUniqueKey() {
		return getUniqueKey(getClass().getSimpleName());
	}
}
