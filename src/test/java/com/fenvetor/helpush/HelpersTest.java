/*
 * Robolectric tests for the helper classes against a real Application and its database. The
 * forecast builder turns "date|icon|temp" strings into a FenvetorForecastModel through Moshi. The
 * tests then check: next alarm times, icon resource names by theme and time of day, unit and
 * number formatting, time format under the 12/24-hour setting, and the condition-to-text map. Each
 * test changes stored settings such as the theme or units, and depends on AppTest giving it a
 * fresh database.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.DateTimeHelper;
import com.fenvetor.helpush.helpers.FormatHelper;
import com.fenvetor.helpush.helpers.ImageHelper;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.model.FenvetorForecastModel;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTest {

    /**
     * The Robolectric Application of the current test, whose attachBaseContext has already opened
     * the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A forecast with one slot per "date|icon|temp" entry. */
    private static FenvetorForecastModel forecast(String... slots) throws Exception {
        List<String> entries = new ArrayList<>();
        for (String slot : slots) {
            // The pipe is escaped because split takes a regex. Parts are date, icon and
            // temperature, and every slot gets the condition group "Rain".
            String[] part = slot.split("\\|");
            entries.add("{\"temp\":" + part[2] + ",\"date\":\"" + part[0]
                    + "\",\"description\":[{\"main\":\"Rain\",\"description\":\"rain\",\"icon\":\"" + part[1] + "\"}]}");
        }
        String json = "{\"weatherModelList\":[" + String.join(",", entries) + "]}";
        return new Moshi.Builder().build().adapter(FenvetorForecastModel.class).fromJson(json);
    }

    /**
     * Turns the returned drawable id back into its entry name, so the checks compare readable
     * names.
     */
    private String pushIcon(FenvetorForecastModel forecast, int position) {
        return app.getResources().getResourceEntryName(ImageHelper.getPushIcon(app, forecast, position));
    }

    @Test
    public void nextAlarmTimeIsTheNextOccurrenceWithinADay() {
        Calendar now = Calendar.getInstance();
        // Covers both ends of the day and the current minute, which is either now or a day ahead.
        AlarmModel[] alarms = {new AlarmModel(0, 0), new AlarmModel(23, 59),
                new AlarmModel(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))};
        for (AlarmModel alarm : alarms) {
            long before = System.currentTimeMillis();
            Calendar next = DateTimeHelper.getCalendar(alarm);
            assertTrue(next.getTimeInMillis() >= before);
            // The next occurrence is never in the past and never more than a day away.
            assertTrue(next.getTimeInMillis() <= System.currentTimeMillis() + 24 * 3600 * 1000L);
            assertEquals(alarm.getAlarmHours(), next.get(Calendar.HOUR_OF_DAY));
            assertEquals(alarm.getAlarmMinutes(), next.get(Calendar.MINUTE));
            // Every computed alarm time is set to 2 seconds past the minute.
            assertEquals(2, next.get(Calendar.SECOND));
        }
    }

    @Test
    public void iconNamesFollowThemePackAndDayOrNightByMonth() throws Exception {
        // The icon code's d/n letter is ignored. Day or night is recomputed from the hour against
        // a boundary that moves with the month. For example, in December 15:00 is day and 16:00 is
        // night; in June 03:00 is night and 04:00 is day.
        FenvetorForecastModel forecast = forecast("2026-12-18 15:00:00|10n|0", "2026-12-18 16:00:00|10d|0",
                "2026-03-18 16:00:00|04d|0", "2026-10-18 17:00:00|04d|0", "2026-04-18 17:00:00|01n|0",
                "2026-09-18 18:00:00|01d|0", "2026-06-18 18:00:00|13n|0", "2026-07-18 19:00:00|13d|0",
                "2026-06-18 03:00:00|50d|0", "2026-06-18 04:00:00|50n|0");
        String[] expected = {"ic_1_10d", "ic_1_10n", "ic_1_04d", "ic_1_04n", "ic_1_01d", "ic_1_01n",
                "ic_1_13d", "ic_1_13n", "ic_1_50n", "ic_1_50d"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pushIcon(forecast, i));
        }
        // With theme 4, push icons use pack 2 and popup icons use popup pack 2. With theme 6,
        // popup icons use popup pack 1.
        DBHelper.getInstance().setCurrentThemeId(4);
        assertEquals("ic_2_10d", pushIcon(forecast, 0));
        assertEquals("ic_popup_2_10n", app.getResources().getResourceEntryName(ImageHelper.getPopupIcon(app, forecast, 1)));
        DBHelper.getInstance().setCurrentThemeId(6);
        assertEquals("ic_popup_1_10d", app.getResources().getResourceEntryName(ImageHelper.getPopupIcon(app, forecast, 0)));
    }

    @Test
    public void formatting() throws Exception {
        FenvetorForecastModel forecast = forecast("2026-06-18 12:00:00|01d|21.5", "2026-06-18 15:00:00|01d|-0.4",
                "2026-06-18 18:00:00|01d|-1.5");
        // Temperatures round to the nearest whole degree, halves upward: 21.5 gives 22, -0.4 gives
        // 0 and -1.5 gives -1.
        assertEquals("22°C 0°C -1°C", FormatHelper.getUnits(app, forecast, 0) + " "
                + FormatHelper.getUnits(app, forecast, 1) + " " + FormatHelper.getUnits(app, forecast, 2));
        DBHelper.getInstance().setUnits(1);
        // Units 1 changes only the suffix to °F; the number is shown as received.
        assertEquals("22°F", FormatHelper.getUnits(app, forecast, 0));

        // Values are rounded up at three decimals: 1.2341 gives 1.235, -1.2349 gives -1.234, and 2
        // gives 2.000.
        assertEquals("1.235 -1.234 2.000", FormatHelper.formattedDouble(1.2341) + " "
                + FormatHelper.formattedDouble(-1.2349) + " " + FormatHelper.formattedDouble(2));
        assertEquals("Heavy rain", FormatHelper.capitalize("hEAVY RAIN"));

        // The system 12/24-hour setting decides the format: "24" gives 15:05, and "12" gives 3:05
        // PM.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("15:05", FormatHelper.formattedTime(app, "2016-11-11 15:05:00"));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("3:05 PM", FormatHelper.formattedTime(app, "2016-11-11 15:05:00"));
    }

    @Test
    public void conditionMapFallsBackToTheDummyText() {
        assertEquals(R.string.mist_helpush, FormatHelper.getHelpushRes("Mist"));
        assertEquals(R.string.thunderstorm_helpush, FormatHelper.getHelpushRes("Thunderstorm"));
        // A condition group with no entry in the map falls back to the dummy text.
        assertEquals(R.string.dummy_helpush, FormatHelper.getHelpushRes("Squall"));
    }
}
