/*
 * Turns saved settings and fetched forecast or currency data into display strings for pushes and
 * alarms, and maps weather condition names to string resource ids. Settings are read from
 * DBHelper's singleton on every call, so output follows the latest saved units and currency pair.
 * getUnits feeds pushTitle, and formattedDouble feeds pushText.
 */
package com.fenvetor.helpush.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.model.DetailsModel;
import com.fenvetor.helpush.model.FenvetorCurrencyModel;
import com.fenvetor.helpush.model.FenvetorForecastModel;
import com.fenvetor.helpush.model.WeatherModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FormatHelper {

	/**
	 * Rounds the temperature of the entry at pos and fills it into the Celsius template when the
	 * stored units value is 0, otherwise the Fahrenheit one; 21.6 becomes "22". pos must be a
	 * valid index into the weather list.
	 */
	public static String getUnits (Context context, FenvetorForecastModel forecast, int pos){
		int value = (int) Math.round(forecast.getWeatherModelList().get(pos).getTemp());
		String res;
		if (DBHelper.getInstance().getDetails().getUnits() == 0) {
			res = context.getResources().getString(R.string.temp_celsius);
		} else {
			res = context.getResources().getString(R.string.temp_fahrenheit);
		}
		return String.format(res, String.valueOf(value));
	}

	/**
	 * The temperature always comes from the first forecast entry.
	 */
	public static String pushTitle(Context context, FenvetorForecastModel forecast){
		String cityName = DBHelper.getInstance().getDetails().getCityName();
		String temp = getUnits(context, forecast, 0);
		return String.format(context.getResources().getString(R.string.push_title), cityName, temp);
	}

	public static String pushText(Context context, FenvetorCurrencyModel currency){
		DetailsModel detailsModel = DBHelper.getInstance().getDetails();
		String firstCurr = detailsModel.getFirstCurrency();
		String secondCurr = detailsModel.getSecondCurrency();
		String val = currency.getValue();
		// Double.valueOf throws NumberFormatException if the rate string is not numeric.
		String valString = formattedDouble(Double.valueOf(val));
		return String.format(context.getResources().getString(R.string.push_text), firstCurr, secondCurr, valString);
	}

	/**
	 * Joins the stored pair with an underscore, so "USD" and "EUR" give "USD_EUR".
	 */
	public static String currencyCode() {
		DetailsModel details = DBHelper.getInstance().getDetails();
		return details.getFirstCurrency() + "_" + details.getSecondCurrency();
	}

	/**
	 * CEILING rounds toward positive infinity at three decimals, so 1.2341 gives "1.235".
	 */
	public static String formattedDouble(double decimal){
		DecimalFormat df = new DecimalFormat("0.000");
		df.setRoundingMode(RoundingMode.CEILING);
		return df.format(decimal);
	}

	/**
	 * Keeps only the time of a "yyyy-MM-dd HH:mm:ss" string, as "14:05" on a 24-hour device or
	 * "2:05 PM" otherwise; unparseable input falls back to a fixed date and time.
	 */
	public static String formattedTime(Context context, String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			date = new Date("2016-11-11 12:00:00");
		}
		String formatted;
		if (DateFormat.is24HourFormat(context)){
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
			formatted = formatter.format(date);
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
			formatted = formatter.format(date);
		}
		return formatted;
	}

	/**
	 * Alarms match when their formatted time strings are equal, so only the shown time is
	 * compared; an empty list gives false.
	 */
	public static boolean alreadyExists(Context context, AlarmModel newAlarm) {
		List<AlarmModel> list = DBHelper.getInstance().getAllAlarms();
		for (AlarmModel alarm : list){
			if (alarm.getFormatedTimeString(context).equals(newAlarm.getFormatedTimeString(context))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "rAIN" becomes "Rain"; an empty string throws StringIndexOutOfBoundsException.
	 */
	public static String capitalize(String string) {
		return string.substring(0,1).toUpperCase() + string.substring(1).toLowerCase();
	}

	public static int getConditionRes(String condition) {
		Map<String, Integer> conditionMap = new HashMap<>();
		conditionMap.put("Clouds", R.string.clouds);
		conditionMap.put("Clear", R.string.clear);
		conditionMap.put("Rain", R.string.rain);
		conditionMap.put("Thunderstorm", R.string.thunderstorm);
		conditionMap.put("Drizzle", R.string.drizzle);
		conditionMap.put("Snow", R.string.snow);
		conditionMap.put("Atmosphere", R.string.atmosphere);
		conditionMap.put("Extreme", R.string.extreme);
		// An unmapped condition gives null, and unboxing it to int throws NullPointerException.
		return conditionMap.get(condition);
	}

	/**
	 * Also knows "Fog" and "Mist", and returns the dummy text for any other name instead of
	 * failing.
	 */
	public static int getHelpushRes(String condition) {
		Map<String, Integer> conditionMap = new HashMap<>();
		conditionMap.put("Clouds", R.string.clouds_helpush);
		conditionMap.put("Clear", R.string.clear_helpush);
		conditionMap.put("Rain", R.string.rain_helpush);
		conditionMap.put("Thunderstorm", R.string.thunderstorm_helpush);
		conditionMap.put("Drizzle", R.string.drizzle_helpush);
		conditionMap.put("Snow", R.string.snow_helpush);
		conditionMap.put("Fog", R.string.fog_helpush);
		conditionMap.put("Mist", R.string.mist_helpush);
		conditionMap.put("Atmosphere", R.string.atmosphere_helpush);
		conditionMap.put("Extreme", R.string.extreme_helpush);
		int res;
		if (conditionMap.containsKey(condition)) {
			res = conditionMap.get(condition);
		} else {
			res = R.string.dummy_helpush;
		}
		return res;
	}

}
