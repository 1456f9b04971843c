/*
 * For phone-registration sessions only, stamps the app's refresh interval with the current time
 * and starts the logout timer. The context itself serves as the timeout listener when it
 * implements LogOutListener; otherwise only a warning is logged.
 */
package se.priratia.utils;

import android.content.Context;
import android.util.Log;

import se.priratia.MainApp;

public class UserSessionUtil {
    public static void startSessionTimer(Context context, boolean isPhoneRegSession) {
        if (!isPhoneRegSession) { return; }

		final long now = System.currentTimeMillis();

		final MainApp app = MainApp.getInstance();
		if (app != null) {
			app.setRefreshInterval(now);
		}

		// Start the automatic logout timer
		Log.d("UserSessionUtil", "Starting logout timer...");
		if (context instanceof LogOutTimerUtil.LogOutListener) {
			LogOutTimerUtil.startTimer((LogOutTimerUtil.LogOutListener) context);
		}
		else {
			Log.w("UserSessionUtil", "Context must implement LogOutListener to use logout timer.");
		}
    }
}
