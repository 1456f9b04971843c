/*
 * Keeps one app-wide inactivity countdown in static state. startTimer replaces any running timer
 * with a CountDownTimer that ticks each second, each tick lowering remainingMillis, and onFinish
 * notifies the listener. stopTimer cancels the timer and refills remainingMillis to the full
 * timeout.
 */
package se.priratia.utils;

import android.os.CountDownTimer;

public class LogOutTimerUtil {
    private static long timeoutMillis = 1000 * 60 * 5;
    private static long remainingMillis = timeoutMillis;
    private static CountDownTimer timer;

    public static long getTimeoutMinutes() {
        // Integer division drops partial minutes, e.g. 90000 ms gives 1.
        return timeoutMillis / (60 * 1000);
    }

    public static long getRemainingMillis() {
        return remainingMillis;
    }

    public static void setTimeout(long timeoutMillis) {
        LogOutTimerUtil.timeoutMillis = timeoutMillis;
        LogOutTimerUtil.remainingMillis = timeoutMillis;
    }

    public static synchronized void startTimer(final LogOutListener listener) {
        stopTimer();
        // stopTimer refills remainingMillis whenever a timer existed, so restarting a running
        // timer always gets the full timeout.
        timer = new CountDownTimer(remainingMillis == 0 ? timeoutMillis : remainingMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingMillis -= 1000;
            }
            public void onFinish() {
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        };
        timer.start();
    }

    public static synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            remainingMillis = timeoutMillis;
            timer = null;
        }
    }

    public interface LogOutListener {
        void onTimeout();
    }
}
