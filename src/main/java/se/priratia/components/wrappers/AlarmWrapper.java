/*
 * Schedules and cancels the reminder alarm for a task, and removes its notification. setAlarm and
 * cancelAlarm build the same broadcast PendingIntent keyed by the task id, so a cancel finds the
 * alarm that was set. cancelNotification removes the notification whose id equals the task id.
 */
package se.priratia.components.wrappers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

/**
 * The reminder before a visit's planned end. The alarm sends the app's reminder broadcast, which
 * MainActivity shows with the message in "AMT"; the request code is the task id, so one alarm per
 * task.
 */
public class AlarmWrapper {

    private PendingIntent createPendingIntent(Context context, Bundle extras, int taskID) {
        Intent intent = new Intent("se.priratia.REMIND_TASK_STEPS");
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
            // The "AMT" text is also copied under the "AlarmString" key next to the full extras.
            intent.putExtra("AlarmString", extras.getString("AMT"));
        }
        // With FLAG_UPDATE_CURRENT, a second alarm for the same task replaces the earlier extras
        // instead of creating another intent.
        return PendingIntent.getBroadcast(context, taskID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(Context context, Bundle extras, int taskID, Date time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. The time must not be null.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), createPendingIntent(context, extras, taskID));
    }

    public void cancelAlarm(Context context, int taskID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Null extras still match, because PendingIntent matching ignores extras and compares only
        // the action, the package and the request code.
        alarmManager.cancel(createPendingIntent(context, null, taskID));
    }

    public void cancelNotification(Context context, int taskID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(taskID);
    }
}
