/*
 * Single shared SQLite helper holding two tables: one details row with the app's settings and
 * state, and a list of alarm times. Callers run initInstance once with any Context, then reach the
 * helper through getInstance from fragments, listeners and threads. Every details setter updates
 * the one row whose id is DetailsModel.id. So createDefaultDetails must have inserted that row
 * first, or the updates change nothing; getDetails reads the row back into a DetailsModel. Alarm
 * methods insert, read, change and delete rows keyed by an autoincrement id.
 */
package com.fenvetor.helpush.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.model.DetailsModel;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    //common
    private static final String DATABASE_NAME = "alarmsDB";
    private static final int DATABASE_VERSION = 1;

    //detail_table
    private static final String TABLE_DETAILS = "details";
    private static final String KEY_ID = "id";
    private static final String KEY_CITY = "city_name";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_FIRST_CURRENCY = "first_currency";
    private static final String KEY_SECOND_CURRENCY = "second_currency";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_POPUPS = "popups";
    private static final String KEY_SHOW_POPUP ="show_popup";
    private static final String KEY_ALARM_OR_CALL = "alarm_or_call";
    private static final String KEY_LAST_PHONE_STATE = "phone_state";
    private static final String KEY_CURRENT_THEME_ID = "current_theme";
    private static final String  KEY_UNITS = "units";

    //table for custom alarms
    private static final String TABLE_ALARMS = "alarms";
    private static final String KEY_HOURS = "hours";
    private static final String KEY_MINUTES = "minutes";

    //themes
    private static final String TABLE_THEMES = "themes";

    /**
     * Set once by initInstance and never cleared; getInstance returns null before that call.
     */
    private static DBHelper sInstance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     * Only the application context is kept, so the singleton does not hold on to the Activity or
     * Service that called it.
     */
    public static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
    }

    public static DBHelper getInstance() {
        return sInstance;
    }

    private DBHelper(Context context) {
        super(context, "MyDB", null, DATABASE_VERSION);
    }

    /**
     * Defines a single row of settings: lat and lon are stored as TEXT, and the flags, theme id,
     * units and last phone state as INTEGER.
     */
    private static final String CREATE_DETAILS_TABLE = "CREATE TABLE "
            + TABLE_DETAILS + "(" + KEY_ID
            + " INTEGER PRIMARY KEY," + KEY_CITY + " TEXT,"
            + KEY_LAT + " TEXT,"
            + KEY_LON + " TEXT,"
            + KEY_FIRST_CURRENCY + " TEXT,"
            + KEY_SECOND_CURRENCY + " TEXT,"
            + KEY_ACTIVATED + " INTEGER,"
            + KEY_POPUPS + " INTEGER,"
            + KEY_SHOW_POPUP + " INTEGER,"
            + KEY_ALARM_OR_CALL + " INTEGER,"
            + KEY_LAST_PHONE_STATE + " INTEGER,"
            + KEY_CURRENT_THEME_ID + " INTEGER,"
            + KEY_UNITS + " INTEGER"
            + ")";

    /**
     * AUTOINCREMENT means ids of deleted alarms are not handed out again to new ones.
     */
    private static final String CREATE_ALARMS_TABLE = "CREATE TABLE "
            + TABLE_ALARMS + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_HOURS + " INTEGER,"
            + KEY_MINUTES + " INTEGER"
            + ")";


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_DETAILS_TABLE);
        sqLiteDatabase.execSQL(CREATE_ALARMS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);
    }

    //region custom alarms
    public void addAlarm(AlarmModel alarm) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id column is left out, so SQLite assigns the next id.
        values.put(KEY_HOURS, alarm.getAlarmHours());
        values.put(KEY_MINUTES, alarm.getAlarmMinutes());

        // insert returns the new row id, but it is not passed back to the caller.
        db.insert(TABLE_ALARMS, null, values);
        db.close();
    }

    public AlarmModel getAlarm(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Selects by id with a bound argument. The cursor columns come back in the order id,
        // hours, minutes, matching the AlarmModel constructor arguments below.
        Cursor cursor = db.query(TABLE_ALARMS, new String[]{KEY_ID,
                        KEY_HOURS, KEY_MINUTES}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        AlarmModel alarm = new AlarmModel(cursor.getInt(0),
                cursor.getInt(1), cursor.getInt(2));
        cursor.close();
        return alarm;
    }

    public void changeAlarmTime(int newHours, int newMinutes, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_HOURS, newHours);
        values.put(KEY_MINUTES, newMinutes);

        // Only the row with this id changes; an id with no row updates nothing and raises no
        // error.
        db.update(TABLE_ALARMS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    public List<AlarmModel> getAllAlarms() {
        List<AlarmModel> alarmsList = new ArrayList<>();

        // SELECT * returns columns in table order id, hours, minutes, which is why indexes 0, 1
        // and 2 map to those fields.
        String selectQuery = "SELECT  * FROM " + TABLE_ALARMS;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                AlarmModel alarm = new AlarmModel();
                alarm.setId(cursor.getInt(0));
                alarm.setAlarmHours(cursor.getInt(1));
                alarm.setAlarmMinutes(cursor.getInt(2));
                alarmsList.add(alarm);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return alarmsList;
    }

    public void deleteAlarm(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ALARMS, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAllAlarms() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every alarm row. The AUTOINCREMENT counter is not reset, so
        // new ids do not restart at 1.
        db.delete(TABLE_ALARMS, null, null);
        db.close();
    }

    public int getAlarmsCount() {
        String countQuery = "SELECT * FROM " + TABLE_ALARMS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count is the number of rows the cursor holds, which is every alarm in the table.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    //endregion

    //region details

    public void createDefaultDetails() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The fixed DetailsModel.id is the key that every details setter and getDetails use. If a
        // row with that id already exists, the insert fails on the primary key and returns -1,
        // leaving the existing row as it is.
        values.put(KEY_ID, DetailsModel.id);
        values.put(KEY_CITY, DetailsModel.defaultString);
        values.put(KEY_LAT, DetailsModel.defaultString);
        values.put(KEY_LON, DetailsModel.defaultString);
        values.put(KEY_FIRST_CURRENCY, DetailsModel.defaultString);
        values.put(KEY_SECOND_CURRENCY, DetailsModel.defaultString);
        values.put(KEY_ACTIVATED, 0);
        // Popups default to 0 on API 23 and later, and to 1 on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            values.put(KEY_POPUPS, 0);
        } else {
            values.put(KEY_POPUPS, 1);
        }
        values.put(KEY_SHOW_POPUP, 0);
        values.put(KEY_ALARM_OR_CALL, 0);
        // 0 equals TelephonyManager.CALL_STATE_IDLE, so CallsDetector starts from the idle state.
        values.put(KEY_LAST_PHONE_STATE, 0);
        // The theme id starts at 1, while the other integer settings start at 0.
        values.put(KEY_CURRENT_THEME_ID, 1);
        values.put(KEY_UNITS, 0);

        db.insert(TABLE_DETAILS, null, values);
        db.close();
    }

    public DetailsModel getDetails() {
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection order fixes the indexes read below. Indexes 1 to 5 are the text columns
        // from city to second currency, and 6 to 12 the integer columns from activated to units.
        // Index 0, the id, is not passed to the model.
        Cursor cursor = db.query(TABLE_DETAILS, new String[]{KEY_ID, KEY_CITY, KEY_LAT,
                        KEY_LON, KEY_FIRST_CURRENCY, KEY_SECOND_CURRENCY,
                        KEY_ACTIVATED, KEY_POPUPS, KEY_SHOW_POPUP,
                        KEY_ALARM_OR_CALL, KEY_LAST_PHONE_STATE, KEY_CURRENT_THEME_ID,
                        KEY_UNITS}, KEY_ID + "=?",
                new String[]{String.valueOf(DetailsModel.id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        DetailsModel details = null;
        if (cursor != null) {
            details = new DetailsModel(cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8),
                    cursor.getInt(9), cursor.getInt(10), cursor.getInt(11),
                    cursor.getInt(12)
            );
        cursor.close();
        }
        return details;
    }

    /**
     * Writes name and coordinates in one update so they change together. LocationSlideFragment
     * calls it once the coordinate lookup returns.
     */
    public void setLocality(String cityName, String lat, String lon) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CITY, cityName);
        values.put(KEY_LAT, lat);
        values.put(KEY_LON, lon);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    /**
     * Changes only the city name, leaving lat and lon as they were.
     */
    public void setCityName(String cityName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CITY, cityName);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    /**
     * Both currencies are written in one update, so the stored pair never mixes two separate
     * selections.
     */
    public void setCurrency(String firstCurr, String secondCurr) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FIRST_CURRENCY, firstCurr);
        values.put(KEY_SECOND_CURRENCY, secondCurr);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    /**
     * Like the setters below, this changes one column of the details row and nothing else. The int
     * is stored as given, with no range check.
     */
    public void setActivated(int activated) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVATED, activated);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    public void setSendPopups(int popups) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_POPUPS, popups);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    public void setShowPopup(int showPopup) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SHOW_POPUP, showPopup);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    public void setAlarmOrCall(int ringing) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ALARM_OR_CALL, ringing);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    /**
     * CallsDetector writes the new telephony state here on each change, and reads it back through
     * getDetails on the next one.
     */
    public void setLastPhoneState(int state) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LAST_PHONE_STATE, state);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    public void setCurrentThemeId(int themeId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CURRENT_THEME_ID, themeId);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }

    public void setUnits(int units) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_UNITS, units);

        db.update(TABLE_DETAILS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(DetailsModel.id)});
    }
    //endregion
}
