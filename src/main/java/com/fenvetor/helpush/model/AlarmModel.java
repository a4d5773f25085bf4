/*
 * Holds an alarm's id and hour and minute, and renders that time as text. Both formatting methods
 * turn the model into milliseconds through DateTimeHelper.convertTimeToMillis and format the
 * resulting Date with the device's default locale. The setters let a default-constructed instance
 * be filled in later.
 */
package com.fenvetor.helpush.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.fenvetor.helpush.helpers.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmModel {

	private int id;
	private int alarmHours;
	private int alarmMinutes;

	public AlarmModel() {
	}

	public AlarmModel(int alarmHours, int alarmMinutes) {
		this.alarmHours = alarmHours;
		this.alarmMinutes = alarmMinutes;
	}

	public AlarmModel(int id, int alarmHours, int alarmMinutes) {
		this.id = id;
		this.alarmHours = alarmHours;
		this.alarmMinutes = alarmMinutes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAlarmHours() {
		return alarmHours;
	}

	public void setAlarmHours(int alarmHours) {
		this.alarmHours = alarmHours;
	}

	public int getAlarmMinutes() {
		return alarmMinutes;
	}

	public void setAlarmMinutes(int alarmMinutes) {
		this.alarmMinutes = alarmMinutes;
	}

	@Override
	public String toString() {
		// Always a 24-hour, zero-padded pattern regardless of device settings, so 7 hours and 5
		// minutes renders as "07:05".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return formatter.format(new Date(DateTimeHelper.convertTimeToMillis(this)));
	}

	public String getFormatedTimeString(Context context) {
		String ret;
		// Follows the device's 24-hour preference: 19:05 gives "19:05" when it is on and "7:05 PM"
		// in an English locale when it is off.
		if (DateFormat.is24HourFormat(context)) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			ret = formatter.format(new Date(DateTimeHelper.convertTimeToMillis(this)));
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
			ret = formatter.format(new Date(DateTimeHelper.convertTimeToMillis(this)));
		}
		return ret;
	}
}
