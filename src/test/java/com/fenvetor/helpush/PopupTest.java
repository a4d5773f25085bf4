/*
 * Runs the popup overlay and the push notification end to end, with a MockWebServer answering the
 * app's weather and currency requests. Robolectric records started services and activities but
 * does not run them, so the helpers play the host: they take the next recorded intent from the
 * shadow application and build the service or activity themselves. A popup counts as shown when a
 * view with id popup_container is among the window manager's added views. setUp seeds the DBHelper
 * singleton. The dispatcher reads the weather body and the two status-code fields on every
 * request, so a test can change the answers between calls.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.activity.PopupActivity;
import com.fenvetor.helpush.constants.IntentActions;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.DateTimeHelper;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.notifications.NotificationService;
import com.fenvetor.helpush.notifications.PopupControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PopupTest extends AppTest {

    /**
     * One server per test. setUp starts it on the port of the helpush.api.url system property, and
     * stopServer shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Five forecast entries, at 12, 15, 18, 21 and 23 o'clock. In getNowFillsThePopup, the first
     * entry feeds the current reading and the other four fill the forecast rows in order. Tests
     * may edit this string before the request is served.
     */
    private String weather = "{\"weatherModelList\":[" + slot("12", 21.4, "04d", "Clouds", "broken clouds")
            + "," + slot("15", 23.5, "10d", "Rain", "light rain") + "," + slot("18", 22, "01d", "Clear", "clear")
            + "," + slot("21", 18.2, "01n", "Clear", "clear") + "," + slot("23", -0.4, "13n", "Snow", "snow") + "]}";
    /**
     * These are the HTTP statuses the dispatcher answers with. A test sets one of them to a
     * non-200 code to make that request fail.
     */
    private int weatherCode = 200;
    private int currencyCode = 200;

    /**
     * Builds one forecast entry as JSON on a fixed day. temp is joined with Java's
     * double-to-string, so 22 becomes "22.0" and -0.4 stays "-0.4".
     */
    private static String slot(String hour, double temp, String icon, String main, String description) {
        return "{\"temp\":" + temp + ",\"date\":\"2026-06-18 " + hour + ":00:00\",\"description\":[{\"main\":\""
                + main + "\",\"description\":\"" + description + "\",\"icon\":\"" + icon + "\"}]}";
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts with a city and its coordinates, a currency pair, the service
        // activated and popups allowed.
        DBHelper.getInstance().setLocality("Minsk", "53.9", "27.56");
        DBHelper.getInstance().setCurrency("USD", "EUR");
        DBHelper.getInstance().setActivated(1);
        DBHelper.getInstance().setSendPopups(1);
        ShadowSettings.setCanDrawOverlays(true);
        // Forces the 24-hour clock, so forecast times read as "15:00" rather than in 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routes by path: any path that starts with /weather gets the weather body and
                // weatherCode. Every other path gets the currency body and currencyCode.
                boolean isWeather = request.getPath().startsWith("/weather");
                return new MockResponse().setResponseCode(isWeather ? weatherCode : currencyCode)
                        .setBody(isWeather ? weather : "{\"value\":\"0.9213\"}");
            }
        });
        // The server must listen on the port of the app's configured base URL, or the app's
        // requests would not reach it.
        server.start(URI.create(System.getProperty("helpush.api.url")).getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 s, because requests complete on other
     * threads and post their results to the main looper. The condition is checked before each
     * idle, so a state left over from an earlier call ends the wait at once. It never fails on a
     * timeout; callers assert afterwards. The last idle runs anything posted after the final
     * check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> popups() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Copies the shadow's list of added views so that removeIf trims only the copy, keeping
        // popup roots alone.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        views.removeIf(view -> view.getId() != R.id.popup_container);
        return views;
    }

    private String text(int id) {
        // Reads from the first popup and throws if none is shown.
        return ((TextView) popups().get(0).findViewById(id)).getText().toString();
    }

    /** Plays the host: starts the next PopupControlService asked for (other services are skipped). */
    private ServiceController<PopupControlService> startPopupService() {
        Intent intent;
        // Skips intents for other services. If the queue runs out first, getNextStartedService
        // returns null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(PopupControlService.class.getName()));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
        return Robolectric.buildService(PopupControlService.class, intent).create().startCommand(0, 1);
    }

    /** Plays the host: runs the PopupActivity just asked for, then the service it starts. */
    private ServiceController<PopupControlService> runPopupActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        // Only onCreate runs. The test expects the activity to ask for PopupControlService, which
        // startPopupService then runs.
        Robolectric.buildActivity(PopupActivity.class, intent).create();
        return startPopupService();
    }

    /** Plays the host: fires the next clock alarm and hands the pending broadcast over. */
    private void fireNextAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm takes the alarm off the shadow's list, and sending its
        // PendingIntent delivers the broadcast the app scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<PopupControlService> showPopup() throws Exception {
        // The show-popup flag is set before the start. The GET_NOW extra asks the service to fetch
        // at once.
        DBHelper.getInstance().setShowPopup(1);
        Intent intent = new Intent(app, PopupControlService.class).putExtra("GET_NOW", true);
        ServiceController<PopupControlService> service =
                Robolectric.buildService(PopupControlService.class, intent).create().startCommand(0, 1);
        // Ends on either outcome, because the failure tests expect a toast instead of a popup.
        await(() -> popups().size() == 1 || ShadowToast.getTextOfLatestToast() != null);
        return service;
    }

    private String nextService(boolean stopped) {
        // Returns null when the queue is empty, so a test can assert that nothing was started or
        // stopped.
        Intent intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Slides a finger across the view by dx pixels within the given time. */
    private static void swipe(View view, float dx, long millis) {
        // Sends a down event, four evenly spaced moves and an up event along y 120 from x 150,
        // with event times spread over millis. The speed is therefore dx/millis: 60 px in 30 ms is
        // a fast flick, 40 px in 1000 ms a slow drag. The final one-second clock advance lets any
        // animation or posted removal finish.
        long start = SystemClock.uptimeMillis();
        float x = 150;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 120, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * i / 4, MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, 120, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, x + dx, 120, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void getNowFillsThePopup() throws Exception {
        // Units 1 selects imperial. The first temperature becomes 70.6, which is shown rounded as
        // "71°F".
        DBHelper.getInstance().setUnits(1);
        weather = weather.replace("21.4", "70.6");
        // With the first-run flag off, MainActivity opens without onboarding, and the Get Now menu
        // item can be clicked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(HelpushApplication.FIRST_RUN, false).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_get_now));
        runPopupActivity();
        await(() -> popups().size() == 1);

        // takeRequest returns requests in arrival order, so these two lines also check that
        // weather is asked for before currency.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("lat=53.9&lon=27.56&lang=en&units=imperial"));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().endsWith("currency=USD_EUR"));
        LocalDate today = LocalDate.now();
        assertEquals("Minsk", text(R.id.popup_city_name));
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), text(R.id.popup_week_day));
        assertEquals(String.valueOf(today.getDayOfMonth()), text(R.id.popup_date_number));
        assertEquals("71°F", text(R.id.popup_temp_value));
        assertEquals("Broken clouds", text(R.id.popup_temp_text));
        assertEquals(app.getString(R.string.clouds_helpush), text(R.id.popup_weather_description));
        // The four forecast rows come from entries two to five, with temperatures rounded for
        // display: 23.5 gives 24, 18.2 gives 18 and -0.4 gives 0.
        assertEquals("15:00 24°F 18:00 22°F 21:00 18°F 23:00 0°F", text(R.id.forecast_1_time) + " "
                + text(R.id.forecast_1_temp) + " " + text(R.id.forecast_2_time) + " " + text(R.id.forecast_2_temp)
                + " " + text(R.id.forecast_3_time) + " " + text(R.id.forecast_3_temp) + " "
                + text(R.id.forecast_4_time) + " " + text(R.id.forecast_4_temp));
        assertEquals("USD / EUR 0.922", text(R.id.popup_currencies) + " " + text(R.id.popup_currencies_value));
        // Get Now shows the popup without posting any notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void scheduledAlarmPostsThePushAndItsTapShowsThePopup() throws Exception {
        // One alarm at 7:30, which NotificationService schedules when it starts.
        DBHelper.getInstance().addAlarm(new AlarmModel(7, 30));
        ServiceController<NotificationService> background =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        fireNextAlarm();
        // The receiver restarted NotificationService; the host stops and starts it again.
        assertEquals(NotificationService.class.getName(), nextService(true));
        assertEquals(NotificationService.class.getName(), nextService(false));
        // The old instance is destroyed and a fresh one is run, as the host would do. Its start
        // schedules the 7:30 alarm again.
        background.destroy();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peek leaves the alarm scheduled, so fireNextAlarm further down can fire it.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(DateTimeHelper.convertTimeToMillis(new AlarmModel(7, 30)), next.triggerAtTime);

        // The fired alarm also asked for PopupActivity. The push and the popup then come from the
        // same fetch.
        runPopupActivity();
        await(() -> popups().size() == 1);
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        // With the default units, 21.4 is shown as 21°C, next to the seeded city.
        assertEquals("Minsk 21°C", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("USD / EUR: 0.922", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap shows the popup even when Helpush is switched off.
        DBHelper.getInstance().setActivated(0);
        // The first popup is still on screen, so the tap's popup makes two.
        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        runPopupActivity();
        await(() -> popups().size() == 2);
        assertEquals(2, popups().size());
        assertEquals(1, DBHelper.getInstance().getDetails().getShowPopup());

        // Overlays withdrawn after popups were enabled: the push still goes out, no popup is added.
        ShadowSettings.setCanDrawOverlays(false);
        DBHelper.getInstance().setActivated(1);
        // Clears the earlier push, so the count below sees only the push from the next alarm.
        notifications.cancelAll();
        fireNextAlarm();
        runPopupActivity();
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(2, popups().size());
    }

    @Test
    public void closeButtonAndSwipeRemoveThePopup() throws Exception {
        showPopup();
        popups().get(0).findViewById(R.id.popup_close_button).performClick();
        assertEquals(0, popups().size());
        assertEquals(0, DBHelper.getInstance().getDetails().getShowPopup());
        assertEquals(PopupControlService.class.getName(), nextService(true));

        showPopup();
        View container = popups().get(0);
        swipe(container, 40, 1000);
        assertEquals(1, popups().size());
        assertEquals(0, container.getTranslationX(), 0.01);
        swipe(container, -200, 1000);
        assertEquals(0, popups().size());
        assertEquals(0, DBHelper.getInstance().getDetails().getShowPopup());

        showPopup();
        swipe(popups().get(0), 60, 30);
        assertEquals(0, popups().size());
    }

    @Test
    public void clockAlarmHidesThePopupAndAPushGoesOutAlone() throws Exception {
        DBHelper.getInstance().addAlarm(new AlarmModel(7, 30));
        // Started so that the 7:30 alarm is scheduled for fireNextAlarm below.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        ServiceController<PopupControlService> shown = showPopup();
        // An alarm-clock alert is expected to stop the popup service and set the alarm-or-call
        // flag. Destroying the controller plays the host's part of the stop, which takes the popup
        // away.
        app.sendBroadcast(new Intent(IntentActions.ALARM_ALERT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PopupControlService.class.getName(), nextService(true));
        shown.destroy();
        assertEquals(0, popups().size());
        assertEquals(1, DBHelper.getInstance().getDetails().getAlarmOrCall());

        // While the flag is 1, the scheduled push still goes out but no popup is added.
        fireNextAlarm();
        runPopupActivity();
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(0, popups().size());

        // Dismissing the alarm is expected to start the popup service again and clear the flag.
        app.sendBroadcast(new Intent(IntentActions.ALARM_DISMISS));
        shadowOf(Looper.getMainLooper()).idle();
        startPopupService();
        await(() -> popups().size() == 1);
        assertEquals(1, popups().size());
        assertEquals(0, DBHelper.getInstance().getDetails().getAlarmOrCall());
    }

    @Test
    public void callHidesThePopupAndItsEndOrMissRestartsIt() throws Exception {
        ServiceController<NotificationService> background =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // After this broadcast, call-state changes below are expected to reach the app, and a stop
        // of NotificationService is recorded.
        app.sendBroadcast(new Intent(IntentActions.PHONE_STATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), nextService(true));
        // The shadow's setCallState calls the listeners registered on this TelephonyManager, so
        // changes made here reach the app's listener.
        TelephonyManager telephony = (TelephonyManager) background.get().getSystemService(Context.TELEPHONY_SERVICE);
        int ringing = TelephonyManager.CALL_STATE_RINGING;
        int offhook = TelephonyManager.CALL_STATE_OFFHOOK;
        // A missed call, an answered one, an outgoing one.
        for (int[] call : new int[][]{{ringing}, {ringing, offhook}, {offhook}}) {
            // Empties the started-service queue, so the null check below sees only what this call
            // started.
            shadowOf(app).clearStartedServices();
            for (int state : call) {
                shadowOf(telephony).setCallState(state);
            }
            // The call hides the popup until it ends.
            assertEquals(PopupControlService.class.getName(), nextService(true));
            assertEquals(1, DBHelper.getInstance().getDetails().getAlarmOrCall());
            // Nothing is started while the call is still going on.
            assertEquals(null, nextService(false));
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertEquals(PopupControlService.class.getName(), nextService(false));
            assertEquals(0, DBHelper.getInstance().getDetails().getAlarmOrCall());
        }

        // The host restarts the service, so the next broadcast reaches a new receiver; closing the
        // popup still turns the one call listener off.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        background.destroy();
        app.sendBroadcast(new Intent(IntentActions.PHONE_STATE));
        shadowOf(Looper.getMainLooper()).idle();
        showPopup();
        popups().get(0).findViewById(R.id.popup_close_button).performClick();
        // After the close, a ringing call no longer sets the flag.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, DBHelper.getInstance().getDetails().getAlarmOrCall());
    }

    @Test
    public void noCityOrAFailedRequestShowsAToast() throws Exception {
        // The weather request still succeeds, but a failed currency request is enough for the
        // currency toast.
        currencyCode = 404;
        showPopup();
        assertEquals("Currency request failed", ShadowToast.getTextOfLatestToast());
        // Clears the latest toast, so the next wait and assertion see only the new toast.
        ShadowToast.reset();
        // currencyCode is still 404, yet the toast names the weather request.
        weatherCode = 500;
        showPopup();
        assertEquals("Weather request failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        weatherCode = 200;
        // A 200 answer whose body cannot be parsed also counts as a failed weather request.
        weather = "not json";
        showPopup();
        assertEquals("Weather request failed", ShadowToast.getTextOfLatestToast());
        // With no city set, the toast asks for a location. Across all of these calls, no popup was
        // ever added.
        DBHelper.getInstance().setLocality("", "", "");
        showPopup();
        assertEquals(app.getString(R.string.select_your_location), ShadowToast.getTextOfLatestToast());
        assertEquals(0, popups().size());
    }
}
