/*
 * Opens MainActivity straight on SettingsFragment and checks that each control stores its value.
 * It covers the activation switch, city autocomplete against a MockWebServer on the places port,
 * the currency spinners, the alarm time list, the theme picker, the unit buttons and the
 * overlay-permission prompt. startSettings writes the first-run and popup-prompt preferences
 * before the activity is built. After each interaction the test idles the main looper, then reads
 * results from the DBHelper singleton, SharedPreferences, the shadow application and the shadow
 * alarm manager. Started services are only recorded, so a test that needs NotificationService to
 * run builds it from the recorded intent.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.api.PlaceAPI;
import com.fenvetor.helpush.constants.CurrencyConstants;
import com.fenvetor.helpush.fragments.SettingsFragment;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.ServiceHelper;
import com.fenvetor.helpush.model.AlarmModel;
import com.fenvetor.helpush.model.DetailsModel;
import com.fenvetor.helpush.notifications.NotificationService;
import com.fenvetor.helpush.widgets.DelayedAutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final DBHelper db = DBHelper.getInstance();
    /**
     * This shadow is used to count the alarms that are actually scheduled.
     */
    private final ShadowAlarmManager alarmManager =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private MainActivity activity;
    /**
     * Only places() creates the server. It stays null in the other tests, so the shutdown is
     * guarded.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** Settings as on a later run; popupAsked says whether the overlay prompt was shown before. */
    private void startSettings(boolean popupAsked) {
        // commit writes at once, so both values are in place before the activity reads them during
        // setup.
        prefs.edit().putBoolean(HelpushApplication.FIRST_RUN, false)
                .putBoolean(SettingsFragment.POPUP_PREF, popupAsked).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private DetailsModel details() {
        return db.getDetails();
    }

    /** Serves the bodies in turn on the places port; null answers 500. */
    private void places(String... bodies) throws Exception {
        // Answers are served one per request in enqueue order, and a null body becomes a 500
        // response. The port comes from the helpush.places.url system property.
        server = new MockWebServer();
        for (String body : bodies) {
            server.enqueue(body == null ? new MockResponse().setResponseCode(500)
                    : new MockResponse().setBody(body));
        }
        server.start(URI.create(System.getProperty("helpush.places.url")).getPort());
    }

    @Test
    public void switchStartsAndStopsTheService() {
        // Two alarms exist before the switch is turned on, so the service is expected to schedule
        // exactly two.
        db.addAlarm(new AlarmModel(7, 0));
        db.addAlarm(new AlarmModel(8, 30));
        startSettings(true);
        SwitchCompat activate = view(R.id.settings_switch_activate);
        assertFalse(activate.isChecked());

        activate.performClick();
        assertEquals(1, details().getActivated());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The host runs the service, which sets the alarms.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        assertEquals(2, alarmManager.getScheduledAlarms().size());

        activate.performClick();
        assertEquals(0, details().getActivated());
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service is expected to cancel every alarm it set.
        service.destroy();
        assertEquals(0, alarmManager.getScheduledAlarms().size());
    }

    @Test
    public void pickedCityStoresItsNameAtOnceAndItsCoordinatesAfter() throws Exception {
        // The first body answers the autocomplete request and the second answers the place-details
        // request.
        places("{\"predictions\":[{\"description\":\"Minsk, Belarus\",\"place_id\":\"minsk\"}],\"status\":\"OK\"}",
                "{\"result\":{\"geometry\":{\"location\":{\"lat\":53.9,\"lng\":27.56}}},\"status\":\"OK\"}");
        startSettings(true);
        DelayedAutoCompleteTextView city = view(R.id.settings_edit_location);
        city.requestFocus();
        city.setText("Min");
        // Advancing the clock by 750 ms lets the delayed text view send its request once its
        // typing delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals("/autocomplete/json?input=Min&key=YOUR_API_KEY", server.takeRequest().getPath());
        // Suggestions arrive from another thread, so the loop waits up to 250 rounds of 20 ms,
        // about 5 s.
        for (int i = 0; i < 250 && city.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        city.showDropDown();
        idle();
        city.setListSelection(0);
        idle();
        // Completion stores the city name at once. The coordinates arrive only after the details
        // request.
        city.performCompletion();
        assertEquals("Minsk, Belarus", details().getCityName());
        assertEquals("Minsk, Belarus", city.getText().toString());

        assertEquals("/details/json?placeid=minsk&key=YOUR_API_KEY", server.takeRequest().getPath());
        // The coordinates are written off the main thread, so this loop only sleeps and polls the
        // database.
        for (int i = 0; i < 250 && !"27.56".equals(details().getLon()); i++) {
            Thread.sleep(20);
        }
        assertEquals("53.9", details().getLat());
        assertEquals("27.56", details().getLon());
    }

    @Test
    public void failedPlaceRequestsGiveNoSuggestionsAndNoCoordinates() throws Exception {
        // The autocomplete request gets a 500 and the details request gets an INVALID_REQUEST
        // status. Both calls go straight to PlaceAPI, without the UI.
        places(null, "{\"status\":\"INVALID_REQUEST\"}");
        assertTrue(new PlaceAPI().autocomplete("Mi").isEmpty());
        assertNull(new PlaceAPI().getLocation("nowhere").getLat());
    }

    @Test
    public void currencyPairIsStoredAndItsPositionsRestored() {
        // These spinner positions are stored in preferences, and the spinners are expected to
        // restore them on start.
        prefs.edit().putInt(CurrencyConstants.CURR_POS_1, 2).putInt(CurrencyConstants.CURR_POS_2, 6).commit();
        startSettings(true);
        Spinner first = view(R.id.settings_spinner_first);
        Spinner second = view(R.id.settings_spinner_second);
        assertEquals(2, first.getSelectedItemPosition());
        assertEquals(6, second.getSelectedItemPosition());

        // Per the asserted codes, the first spinner's position 2 gives AUD and position 9 gives
        // JPY. The new position is also saved for the next start.
        second.setSelection(9);
        idle();
        assertEquals("AUD", details().getFirstCurrency());
        assertEquals("JPY", details().getSecondCurrency());
        assertEquals(9, prefs.getInt(CurrencyConstants.CURR_POS_2, -1));
    }

    /** Taps the row (or the footer) at position and sets the time picker it opens. */
    private void pickTime(RecyclerView list, int position, int hours, int minutes) {
        // Scrolling first makes sure a view holder is bound, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The latest
        // dialog is taken to be the picker this click opened.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.timeset_time)).getText().toString();
    }

    @Test
    public void timesAreAddedChangedAndRemoved() {
        startSettings(true);
        RecyclerView list = view(R.id.settings_time_recycler);
        // With no alarms, the list holds only the footer used for adding a time.
        assertEquals(1, list.getAdapter().getItemCount());

        // Position 0 is the footer here, so this pick adds an alarm. The change also records a
        // stop of NotificationService.
        pickTime(list, 0, 7, 30);
        List<AlarmModel> alarms = db.getAllAlarms();
        assertEquals(1, alarms.size());
        assertEquals(alarms.get(0).getFormatedTimeString(app), rowText(list, 0));
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Position 0 is now the alarm row, so picking edits that alarm in place.
        pickTime(list, 0, 8, 15);
        assertEquals(8, db.getAlarm(alarms.get(0).getId()).getAlarmHours());
        assertEquals(15, db.getAlarm(alarms.get(0).getId()).getAlarmMinutes());

        // Schedules the alarms directly, so the removal below can be checked to cancel them.
        ServiceHelper.setAllAlarms(app);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timeset_remove).performClick();
        idle();
        assertEquals(0, db.getAlarmsCount());
        assertEquals(0, alarmManager.getScheduledAlarms().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void duplicateTimesAreRefusedAndTheFooterShowsBelowFive() {
        // Four alarms, 6:00 to 9:00, give four rows plus the footer, which makes five items.
        for (int hours = 6; hours < 10; hours++) {
            db.addAlarm(new AlarmModel(hours, 0));
        }
        startSettings(true);
        RecyclerView list = view(R.id.settings_time_recycler);
        assertEquals(5, list.getAdapter().getItemCount());

        // 7:00 already exists, so the footer pick is refused with a toast and the count stays at
        // four.
        pickTime(list, 4, 7, 0);
        assertEquals(app.getString(R.string.time_already_set), ShadowToast.getTextOfLatestToast());
        assertEquals(4, db.getAlarmsCount());
        // Editing row 0 to 9:00 is refused as well, so the row keeps 6:00.
        pickTime(list, 0, 9, 0);
        assertEquals(6, db.getAllAlarms().get(0).getAlarmHours());

        pickTime(list, 4, 10, 0);
        assertEquals(5, db.getAlarmsCount());
        assertEquals(5, list.getAdapter().getItemCount());
        // With five alarms there is no footer, and all five items are row type 0.
        assertEquals(0, list.getAdapter().getItemViewType(4));

        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timeset_remove).performClick();
        idle();
        assertEquals(4, db.getAlarmsCount());
        assertEquals(5, list.getAdapter().getItemCount());
        // Dropping to four alarms brings the footer back as type 1 at position 4.
        assertEquals(1, list.getAdapter().getItemViewType(4));
    }

    @Test
    public void pickedThemeIsStoredAndNamedOnSettings() {
        startSettings(true);
        // The default theme is named Classic, and the check mark sits on position 0.
        assertEquals("Classic", ((TextView) view(R.id.settings_theme_name)).getText().toString());
        view(R.id.button_theme).performClick();
        idle();
        ListView themes = view(R.id.theme_list);
        assertEquals(6, themes.getAdapter().getCount());
        assertEquals(View.VISIBLE, themes.getAdapter().getView(0, null, themes)
                .findViewById(R.id.theme_selected).getVisibility());
        assertEquals(View.INVISIBLE, themes.getAdapter().getView(2, null, themes)
                .findViewById(R.id.theme_selected).getVisibility());

        // Clicking position 2 stores theme id 3, and the settings label changes to that theme's
        // name.
        themes.performItemClick(null, 2, 2);
        idle();
        assertEquals(3, details().getThemeId());
        assertEquals("Mint", ((TextView) view(R.id.settings_theme_name)).getText().toString());

        view(R.id.button_theme).performClick();
        idle();
        // Back from the theme list returns to SettingsFragment.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof SettingsFragment);
    }

    @Test
    public void unitButtonsStoreUnitsAndSwapColours() {
        startSettings(true);
        Button celsius = view(R.id.button_celsius);
        Button fahrenheit = view(R.id.button_fahrenheit);
        // The button of the chosen unit uses the accent colour and the other uses the default text
        // colour.
        int accent = ContextCompat.getColor(app, R.color.colorAccent);
        int plain = ContextCompat.getColor(app, R.color.default_text_color);
        assertEquals(accent, celsius.getCurrentTextColor());

        fahrenheit.performClick();
        assertEquals(1, details().getUnits());
        assertEquals(accent, fahrenheit.getCurrentTextColor());
        assertEquals(plain, celsius.getCurrentTextColor());

        celsius.performClick();
        assertEquals(0, details().getUnits());
        assertEquals(accent, celsius.getCurrentTextColor());
        assertEquals(plain, fahrenheit.getCurrentTextColor());
    }

    @Test
    public void overlayPromptEnablesPopupsOnlyWhenAllowed() {
        // The prompt is run twice, with permission denied and then granted. Each run builds a
        // fresh activity with the prompt preference off, so the prompt shows again.
        for (boolean granted : new boolean[] {false, true}) {
            startSettings(false);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Accepting the prompt sets the preference and opens the system overlay-permission
            // screen.
            assertTrue(prefs.getBoolean(SettingsFragment.POPUP_PREF, false));
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());

            ShadowSettings.setCanDrawOverlays(granted);
            // the overlay screen gives no result
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            assertEquals(granted ? 1 : 0, details().getSendPopups());
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }
}
