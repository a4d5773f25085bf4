/*
 * Restarts the notification service and keeps system alarms in step with the alarms saved in
 * DBHelper. Each alarm is a broadcast to NotificationSender with the HELPUSH action and the
 * alarm's id as request code, and cancelling rebuilds that same intent so the system matches the
 * existing PendingIntent. cancelAllAlarms reaches only alarms whose rows are still in the
 * database.
 */
package com.fenvetor.helpush.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvetor.helpush.constants.IntentActions;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.notifications.NotificationSender;
import com.fenvetor.helpush.notifications.NotificationService;

import java.util.List;

public abstract class ServiceHelper {

	/**
	 * Stops and then starts, so the service is running afterward whether or not it was before.
	 */
	public static void updateService(Context context) {
		ServiceHelper.forceStop(context);
		ServiceHelper.start(context);
	}

	public static void forceStop(Context context) {
		// The service is started before stopService, so the stop is made against a running
		// instance.
		Intent fakeStartIntent = new Intent(context, NotificationService.class);
		context.startService(fakeStartIntent);
		context.stopService(new Intent(context, NotificationService.class));
	}

	public static void start(Context context) {
		Intent startIntent = new Intent(context, NotificationService.class);
		context.startService(startIntent);
	}

	public static void updateAlarms(Context context) {
		ServiceHelper.cancelAllAlarms(context);
		ServiceHelper.setAllAlarms(context);
	}

	public static void setAllAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager)
					context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, NotificationSender.class);
		intent.setAction(IntentActions.HELPUSH);

		List<AlarmModel> alarmList = DBHelper.getInstance().getAllAlarms();

		for (AlarmModel alarm : alarmList) {

			// The alarm id as request code gives each alarm its own PendingIntent; with equal
			// codes the system would return the same one and a later alarm would replace an
			// earlier one.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					alarm.getId(), intent, 0);

			// From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; API 19 to 22
			// uses setExact, and older versions use set.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP,
							DateTimeHelper.convertTimeToMillis(alarm),
							sender);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							DateTimeHelper.convertTimeToMillis(alarm),
							sender);
				}
			} else {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						DateTimeHelper.convertTimeToMillis(alarm),
						sender);
			}
		}
	}

	public static void cancelAllAlarms(Context context) {
		Intent intent = new Intent(context, NotificationSender.class);
		intent.setAction(IntentActions.HELPUSH);
		List<AlarmModel> alarmList = DBHelper.getInstance().getAllAlarms();

		for (AlarmModel alarm : alarmList) {
			PendingIntent sender = PendingIntent.getBroadcast(context,
					alarm.getId(), intent, 0);
			AlarmManager alarmManager = (AlarmManager)
					context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		}
	}

	/**
	 * Cancels a single alarm by id, then restarts the notification service.
	 */
	public static void cancelAlarm(Context context, int alarmId) {
		Intent intent = new Intent(context, NotificationSender.class);
		intent.setAction(IntentActions.HELPUSH);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmId, intent, 0);
		AlarmManager alarmManager = (AlarmManager)
				context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		ServiceHelper.updateService(context);
	}

}
