/*
 * Static date and time utilities built on Calendar and the ThreeTen backport. getCalendar turns an
 * alarm's hour and minute into the next moment that time occurs, and the millisecond helpers build
 * on it. The remaining methods format today's date and day of week. getDayNight classes a weather
 * timestamp as day or night from its hour and month.
 */
package com.fenvetor.helpush.helpers;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.model.WeatherModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Month;
import org.threeten.bp.format.DateTimeFormatter;

public abstract class DateTimeHelper {

    public static Calendar getCalendar(AlarmModel alarmTime) {

        LocalDateTime ldt = LocalDateTime.now();
        Calendar now = Calendar.getInstance();
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.set(Calendar.YEAR, ldt.getYear());
        alarmCalendar.set(Calendar.MONTH, ldt.getMonthValue() - 1);
        alarmCalendar.set(Calendar.DATE, ldt.getDayOfMonth());
        alarmCalendar.set(Calendar.HOUR_OF_DAY, alarmTime.getAlarmHours());
        alarmCalendar.set(Calendar.MINUTE, alarmTime.getAlarmMinutes());
        // Second 2 rather than 0 puts the trigger just after the minute begins.
        alarmCalendar.set(Calendar.SECOND, 2);
        alarmCalendar.set(Calendar.MILLISECOND, 0);

        long currentTime = now.getTimeInMillis();
        long desiredTime = alarmCalendar.getTimeInMillis();

        // A time already past today moves to tomorrow. At 22:00, an alarm for 07:30 becomes
        // 07:30:02 the next day, while one for 23:15 stays today.
        if (desiredTime < currentTime) {
            alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return alarmCalendar;
    }

    public static long convertTimeToMillis(AlarmModel alarmTime) {

        Calendar calendar = getCalendar(alarmTime);
        return calendar.getTimeInMillis();
    }

    public static long getNextDayTimeInMillis(AlarmModel alarmTime) {

        Calendar nextDay = getCalendar(alarmTime);
        // Adds a day to the already upcoming time. With the 22:00 example above, a 07:30 alarm
        // lands two days after today.
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        return nextDay.getTimeInMillis();
    }

    public static LocalDateTime getNow() {
        return LocalDateTime.now();
    }

    public static String getDayOfMonth() {
        return String.valueOf(getNow().getDayOfMonth());
    }

    public static String getDayOfWeek() {
        // Enum names such as MONDAY become Monday: first letter upper case, the rest lower case.
        return (getNow().getDayOfWeek().toString().substring(0, 1).toUpperCase() + getNow().getDayOfWeek().toString().substring(1).toLowerCase());
    }

    public static int multiLangDayOfWeek() {
        Map<String, Integer> dayOfWeekMap = new HashMap<>();
        dayOfWeekMap.put("Monday", R.string.monday);
        dayOfWeekMap.put("Tuesday", R.string.tuesday);
        dayOfWeekMap.put("Wednesday", R.string.wednesday);
        dayOfWeekMap.put("Thursday", R.string.thursday);
        dayOfWeekMap.put("Friday", R.string.friday);
        dayOfWeekMap.put("Saturday", R.string.saturday);
        dayOfWeekMap.put("Sunday", R.string.sunday);

        // The keys match getDayOfWeek's output, so the result is the string resource id for
        // today's name.
        return dayOfWeekMap.get(getDayOfWeek());
    }

    public static String getFormatedDate() {
        return getNow().format(DateTimeFormatter.ofPattern("MMM yyyy"));
    }

    static String getDayNight(WeatherModel weatherModel) {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime ldt = LocalDateTime.parse(weatherModel.getDate(), dtf);

        int hour = ldt.getHour();
        int dayEnd;

        if (ldt.getMonth() == Month.JANUARY || ldt.getMonth() == Month.FEBRUARY || ldt.getMonth() == Month.DECEMBER) {
            dayEnd = 16;
        } else if (ldt.getMonth() == Month.MARCH || ldt.getMonth() == Month.NOVEMBER || ldt.getMonth() == Month.OCTOBER) {
            dayEnd = 17;
        } else if (ldt.getMonth() == Month.APRIL || ldt.getMonth() == Month.MAY || ldt.getMonth() == Month.SEPTEMBER) {
            dayEnd = 18;
        } else dayEnd = 19;

        // Day means hour 4 up to dayEnd minus one. For a July timestamp dayEnd is 19, so 18:00
        // gives d while 19:00 or 03:00 give n. In January, 16:00 already gives n.
        return (hour < dayEnd && hour > 3) ? "d" : "n";
    }
}
