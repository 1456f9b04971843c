/*
 * Static logging helpers that format a message from class, method and detail parts. Almost every
 * path goes through logWithReporting, which writes to logcat and then may send the text and stack
 * trace to the server and may report it to Analytics. Two booleans control the last two steps, and
 * their order differs between methods. The info helpers write to logcat only, and only outside
 * RELEASE builds unless forced.
 */
package se.priratia.logging;

import android.util.Log;

import se.priratia.MainApp;
import se.priratia.requests.RequestUtil;

public class Logger {

	/**
	 * A private constructor keeps the class static-only.
	 */
	private Logger() {

	}

	public static void logNotImplemented(String className, String functionName, String property, Object value, boolean sendServerMessage) {
		// The flag becomes logMessage's third argument, reportToAnalytics, and server sending
		// stays off. Without the flag, ("A", "f", "p", 5) gives "A, default [p: 5] not implemented
		// in method f".
		if (sendServerMessage) {
			logMessage(className + ", " + functionName + ", " + property, false, sendServerMessage);
		} else {
			logMessage(className + ", default [" + property + ": " + value + "] not implemented in method " + functionName, false, sendServerMessage);
		}
	}

	public static void logAtLine(String className, String functionName, int lineNumber, String message, boolean sendServerMessage) {
		logMessage(className + ", " + functionName + " (" + lineNumber + "): " + message, false, sendServerMessage);
	}

	public static void logException(String className, String functionName, Exception e, boolean sendServerMessage) {
		if (sendServerMessage) {
			// With the flag, the exception goes to Analytics as the cause of a wrapped Throwable,
			// but not to the server.
			logWithReporting(className + ", " + functionName + ", " + e.getClass().getSimpleName(), e, false, sendServerMessage);
		} else {
			logMessage(className + ", " + functionName + ", " + e.getClass().getSimpleName(), false, sendServerMessage);
		}
	}

	public static void logAtLocation(String className, String functionName, String info, int lineNumber, String message, boolean sendServerMessage) {
		if (sendServerMessage) {
			logMessage(className + ", " + functionName + ", " + info + " (" + lineNumber + "): " + message, false, sendServerMessage);
		} else {
			logErrorMessage(className + ", " + functionName + ", " + info + " (" + lineNumber + ")", false);
		}
	}

	public static void logExceptionAt(String className, String functionName, String property, Exception e, boolean sendServerMessage) {
		if (sendServerMessage) {
			logWithReporting(className + ", " + functionName + ", " + property + ", " + e.getClass().getSimpleName(), e, false, sendServerMessage);
		} else {
			logErrorMessage(className + ", " + functionName + ", " + property + ", " + e.getClass().getSimpleName(), false);
		}
	}

	public static void logWithSource(String className, String functionName, String property, String message, boolean sendServerMessage) {
		logMessage(className + ", " + functionName + " (" + property + "): " + message, false, sendServerMessage);
	}

	public static void logError(String message, Exception e, boolean sendServerMessage) {
		// Here the flag controls server sending, and Analytics reporting stays off.
		logWithReporting(message, e, sendServerMessage, false);
	}

	public static void logWithReporting(String message, Exception e, boolean sendServerMessage, boolean reportToAnalytics) {
		if (e != null) {
			// For example, "load failed" with an exception message "timeout" becomes "load failed;
			// timeout". A null exception leaves the message as it is.
			message = message + "; " + e.getMessage();
		}
		Log.e("MobilOmsorg", message);
		if (sendServerMessage) {
			// With no exception, only the message is sent, followed by an empty line.
			String stackTraceString = (e != null)? Log.getStackTraceString(e): "";
			RequestUtil.getInstance().sendLog(2, message + "\r\n" + stackTraceString);
		}

		if (reportToAnalytics) {
			// Wrapping keeps the original exception as the cause, so Crashlytics records its stack
			// trace under the new message.
			Analytics.getInstance().logError(message, new Throwable(message, e));
		}
	}

	public static void logErrorMessage(String message, boolean sendServerMessage) {
		logError(message, null, sendServerMessage);
	}

	/**
	 * Server sending comes first and Analytics second, which is the reverse of the order used by
	 * most public helpers above.
	 */
	public static void logMessage(String message, boolean sendServerMessage, boolean reportToAnalytics) {
		logWithReporting(message, null, sendServerMessage, reportToAnalytics);
	}

	public static void logInfoDefault(String message) {
		logInfoIfDebug("MobilOmsorg", message, false);
	}

	public static void logInfoWithTag(String tag, String message) {
		logInfoIfDebug(tag, message, false);
	}

	public static void logInfoIfDebug(String tag, String message, boolean forceLog) {
		// forceLog skips the build-mode check, so the line appears even in RELEASE.
		if (forceLog || MainApp.buildMode != MainApp.MODE.RELEASE) {
			Log.i(tag, message);
		}
	}
}
