/*
 * Turns audit operations into LogEntity objects and hands them to RequestUtil.postLogEntity,
 * stamped with the current user's id. A synchronized singleton means only one creator exists,
 * built from the first context it is given.
 */
package se.priratia.logging;

import android.content.Context;

import se.priratia.MainApp;
import se.priratia.requests.RequestUtil;

public class LogActionCreator {

	private static LogActionCreator instance;
	private final Context context;

	/**
	 * Only the first call's context is used, and later arguments are ignored once the instance
	 * exists.
	 */
	public static synchronized LogActionCreator getInstance(Context context) {
		if (instance == null) {
			instance = new LogActionCreator(context);
		}
		return instance;
	}

	private LogActionCreator(Context context) {
		// Keeps the application context, so the singleton never holds a shorter-lived Activity
		// alive.
		this.context = context.getApplicationContext();
	}


	public void sendLogEntry(AuditLog.Operation operation, String detail, Integer objTypeID, Integer objID, Integer clientID, Integer groupID) {
		// With no signed-in user, the entry is dropped without any error.
		if (MainApp.getInstance().getCurrentUser() != null) {
			Integer userID = MainApp.getInstance().getCurrentUser().getID();
			// objTypeID and the user id are unboxed into int parameters, so a null value throws a
			// NullPointerException.
			LogEntity logEntity = new LogEntity(operation.getValue(), objTypeID, userID, detail, objID, clientID, groupID);
			RequestUtil.getInstance().postLogEntity(logEntity);
		}
	}

}
