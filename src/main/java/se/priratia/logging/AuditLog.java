/*
 * Holds an audit operation, an object type and a message, and toString prints all three. Both
 * enums map each constant to the integer code that getValue returns. The LogType codes match the
 * same-named constants in LogEntity.AuditLogType.
 */
package se.priratia.logging;

public class AuditLog {
	private Operation operation;
	private AuditLog.LogType logType;
	private String message;

	@Override
	public String toString() {
		return "AuditLog{" +
				"operation=" + operation +
				", logType=" + logType +
				", message='" + message + '\'' +
				'}';
	}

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

	/**
	 * Constants are not listed in numeric order, so always look codes up through getValue and
	 * never by ordinal.
	 */
	public enum LogType {
		PATCH(0),
		RESOURCE(1),
		NOTE(3),
		TASK(12),
		SCHEDULE_SLOT(7),
		VIEW(30),
		JOURNAL(35),
		HEALTHPLAN(36),
		ACTIONPLAN(220),
		SIGNSET(250),
		CLIENT(4),
		DEVIATION(68);

		private final int value;

		LogType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
