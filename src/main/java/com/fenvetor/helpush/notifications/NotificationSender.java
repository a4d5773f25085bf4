/*
 * Turns broadcasts into a weather-and-currency alert shown as a notification, a popup window over
 * other apps and the lock screen, or both. checkIfAlarmRinging routes each broadcast action.
 * Depending on the action it launches PopupActivity, starts or stops PopupControlService, or
 * tracks alarms and calls. PopupControlService calls finalRequest, which fetches a forecast and
 * then currency rates in sequence; the second response posts the push, adds the popup, or both.
 * The show-popup and alarm-or-call flags live in DBHelper, so they survive between broadcasts,
 * while the popup and window manager fields belong to one instance.
 */
package com.fenvetor.helpush.notifications;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.PopupActivity;
import com.fenvetor.helpush.api.FenvetorAPI;
import com.fenvetor.helpush.constants.IntentActions;
import com.fenvetor.helpush.constants.RequestCodes;
import com.fenvetor.helpush.helpers.CallsDetector;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.DateTimeHelper;
import com.fenvetor.helpush.helpers.FormatHelper;
import com.fenvetor.helpush.helpers.ImageHelper;
import com.fenvetor.helpush.helpers.ServiceHelper;
import com.fenvetor.helpush.helpers.SwipeDismissTouchListener;
import com.fenvetor.helpush.helpers.ThemeCreator;
import com.fenvetor.helpush.model.DetailsModel;
import com.fenvetor.helpush.model.FenvetorCurrencyModel;
import com.fenvetor.helpush.model.FenvetorForecastModel;
import com.fenvetor.helpush.model.ThemeModel;
import com.fenvetor.helpush.model.WeatherModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpush notifications class
 */
public class NotificationSender extends WakefulBroadcastReceiver {

    //Details with current user settings
    private DetailsModel details = DBHelper.getInstance().getDetails();

    /**
     * Fetched again from the context on every enable and disable call, so it carries nothing
     * across broadcasts.
     */
    private TelephonyManager telephony;
    /**
     * Created lazily by enableCallsDetector and reused, so repeated PHONE_STATE broadcasts
     * register the same listener object rather than stacking new ones. Static, because each
     * broadcast may reach a new receiver instance and the popup's instance must detach it.
     */
    private static CallsDetector callsDetector;

    /**
     * Incremented after each push by this instance; the id passed to notify is the fixed 12345, so
     * every push replaces the previous one.
     */
    int NOTIFICATION_ID = 0;

    /**
     * Snapshot of the stored show-popup flag, taken at the start of checkIfAlarmRinging. The
     * static detector's callbacks read this field on the instance that created it, so they see the
     * value from that broadcast, not the current stored one.
     */
    private boolean showHelpush;
    /**
     * Held as a field so the nested currency callback can read the forecast that the weather
     * callback stored.
     */
    private FenvetorForecastModel forecast;

    /**
     * Set by showDialog and used by hideDialog to remove the same view; both are null until a
     * popup is shown by this instance.
     */
    private WindowManager windowManager;
    private View popup;

    /**
     * Runs the action handling first, then calls ServiceHelper.updateService on every broadcast,
     * whatever the action was.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        checkIfAlarmRinging(context, intent);
        ServiceHelper.updateService(context);
    }

    /**
     * Send Helpush push
     */
    private void sendNotification(Context context, FenvetorForecastModel forecast, FenvetorCurrencyModel currency) {

        // Any earlier notification from the app is cleared before the new one is posted, so at
        // most one alert is visible.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Cancel previous before sending next
        notificationManager.cancelAll();

        //Intent to open popup, called when user click push
        Intent intent = new Intent(context, NotificationSender.class);
        // Tapping the push sends a broadcast back to this receiver with SHOW_POPUP, which opens
        // PopupActivity with GET_NOW set.
        intent.setAction(IntentActions.SHOW_POPUP);
        // Request code PUSH_INTENT with flags 0 means a later call reuses any matching existing
        // PendingIntent instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RequestCodes.PUSH_INTENT, intent, 0);

        // Index 0 of the forecast is used for the large icon and title, the same entry the popup
        // shows as current weather.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_status_bar)
                .setLargeIcon(ImageHelper.getBitmapForPush(context, forecast, 0))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(FormatHelper.pushTitle(context, forecast))
                .setContentText(FormatHelper.pushText(context, currency))
                .setStyle(new Notification.BigTextStyle().bigText(FormatHelper.pushText(context, currency)))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The fixed id 12345 means each notify replaces any notification still showing under that
        // id.
        notificationManager.notify(12345, notification);
        NOTIFICATION_ID++;
    }

    /**
     * Show Helpush popup as a system window over other apps and the lock screen
     */
    public void showDialog(final Context context, FenvetorForecastModel forecast, final FenvetorCurrencyModel currency) {

        // The lock is released straight after it is acquired, so it is not held past this call.
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "YourServie");
        wakeLock.acquire();
        wakeLock.release();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflated from the application context because the view is added to a system window, not
        // to an activity.
        popup = View.inflate(context.getApplicationContext(), R.layout.lock_screen_dialog, null);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // When the keyguard is up, the popup gets a dark gray background so it stands out on the
        // lock screen.
        boolean screenLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (screenLocked) {
            popup.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
        }

        RelativeLayout container = (RelativeLayout) popup.findViewById(R.id.popup_container);

        // A swipe runs the same three steps as the close button: remove the window, clear the
        // stored show-popup flag and detach the call listener.
        container.setOnTouchListener(new SwipeDismissTouchListener(container, null,

                new SwipeDismissTouchListener.DismissCallbacks() {

                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        hideDialog(context);
                        setShowHelpush(false);
                        disableCallsDetector(context);
                    }
                }));

        //Details with current user settings
        DetailsModel details = DBHelper.getInstance().getDetails();
        //Popup theme
        ThemeModel theme = ThemeCreator.getCurrentTheme();

        
        // The popup reads entries 0 to 4 of this list, so the forecast must hold at least five
        // entries or get throws IndexOutOfBoundsException.
        List<WeatherModel> weatherList = new ArrayList<>(forecast.getWeatherModelList());

        // With no current theme the popup is inflated but never added to the window manager, so
        // nothing is shown.
        if (theme != null) {

            RelativeLayout popupBody = (RelativeLayout) popup.findViewById(R.id.popup_body);
            // Color.parseColor throws IllegalArgumentException on a malformed color string, so
            // every theme color must be a valid color string.
            ImageHelper.setPopupBodyBackground(popupBody, Color.parseColor(theme.getBodyBackgroundColor()));
            RelativeLayout footerBody = (RelativeLayout) popup.findViewById(R.id.popup_footer);
            ImageHelper.setPopupFooterBackground(footerBody, Color.parseColor(theme.getFooterBackgroundColor()));

            ImageView closeButton = (ImageView) popup.findViewById(R.id.popup_close_button);
            closeButton.setColorFilter(Color.parseColor(theme.getBodyTextColorMain()));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog(context);
                    setShowHelpush(false);
                    disableCallsDetector(context);
                }
            });

            TextView popupTitle = (TextView) popup.findViewById(R.id.popup_title);
            popupTitle.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));

            //City name
            TextView cityName = (TextView) popup.findViewById(R.id.popup_city_name);
            cityName.setText(details.getCityName());
            cityName.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            //Date number
            TextView dateNum = (TextView) popup.findViewById(R.id.popup_date_number);
            dateNum.setText(DateTimeHelper.getDayOfMonth());
            dateNum.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            //Day of week
            TextView weekDay = (TextView) popup.findViewById(R.id.popup_week_day);
            weekDay.setText(DateTimeHelper.multiLangDayOfWeek());
            weekDay.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            //Full date
            TextView dateText = (TextView) popup.findViewById(R.id.popup_date_text);
            dateText.setText(DateTimeHelper.getFormatedDate());
            dateText.setTextColor(Color.parseColor(theme.getBodyTextColorSecondary()));
            //Weather icon
            ImageView conditionIcon = (ImageView) popup.findViewById(R.id.image_condition);
            // The current condition uses getPopupIcon, while the four forecast slots below use
            // getPushIcon.
            conditionIcon.setImageResource(ImageHelper.getPopupIcon(context, forecast, 0));
            //Temperature value
            TextView tempValue = (TextView) popup.findViewById(R.id.popup_temp_value);
            tempValue.setText(FormatHelper.getUnits(context, forecast, 0));
            tempValue.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            //Description
            String description = weatherList.get(0).getDescription().get(0).getDescription();
            TextView tempWord = (TextView) popup.findViewById(R.id.popup_temp_text);
            tempWord.setText(FormatHelper.capitalize(description));
            tempWord.setTextColor(Color.parseColor(theme.getBodyTextColorSecondary()));
            //Weather description
            String weatherDesc = weatherList.get(0).getDescription().get(0).getMain();
            TextView textViewDescription = (TextView) popup.findViewById(R.id.popup_weather_description);
            textViewDescription.setText(FormatHelper.getHelpushRes(weatherDesc));
            textViewDescription.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            //Forecast
            //TIME
            TextView forecast1time = (TextView) popup.findViewById(R.id.forecast_1_time);
            forecast1time.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            // Slots 1 to 4 show the four forecast entries that follow the current one, each with
            // its own time, icon and temperature.
            forecast1time.setText(FormatHelper.formattedTime(context, weatherList.get(1).getDate()));

            TextView forecast2time = (TextView) popup.findViewById(R.id.forecast_2_time);
            forecast2time.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast2time.setText(FormatHelper.formattedTime(context, weatherList.get(2).getDate()));

            TextView forecast3time = (TextView) popup.findViewById(R.id.forecast_3_time);
            forecast3time.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast3time.setText(FormatHelper.formattedTime(context, weatherList.get(3).getDate()));

            TextView forecast4time = (TextView) popup.findViewById(R.id.forecast_4_time);
            forecast4time.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast4time.setText(FormatHelper.formattedTime(context, weatherList.get(4).getDate()));
            //ICONS
            ImageView forecast1icon = (ImageView) popup.findViewById(R.id.forecast_1_icon);
            forecast1icon.setImageResource(ImageHelper.getPushIcon(context, forecast, 1));

            ImageView forecast2icon = (ImageView) popup.findViewById(R.id.forecast_2_icon);
            forecast2icon.setImageResource(ImageHelper.getPushIcon(context, forecast, 2));

            ImageView forecast3icon = (ImageView) popup.findViewById(R.id.forecast_3_icon);
            forecast3icon.setImageResource(ImageHelper.getPushIcon(context, forecast, 3));

            ImageView forecast4icon = (ImageView) popup.findViewById(R.id.forecast_4_icon);
            forecast4icon.setImageResource(ImageHelper.getPushIcon(context, forecast, 4));
            //TEMP
            TextView forecast1temp = (TextView) popup.findViewById(R.id.forecast_1_temp);
            forecast1temp.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast1temp.setText(FormatHelper.getUnits(context, forecast, 1));

            TextView forecast2temp = (TextView) popup.findViewById(R.id.forecast_2_temp);
            forecast2temp.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast2temp.setText(FormatHelper.getUnits(context, forecast, 2));

            TextView forecast3temp = (TextView) popup.findViewById(R.id.forecast_3_temp);
            forecast3temp.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast3temp.setText(FormatHelper.getUnits(context, forecast, 3));

            TextView forecast4temp = (TextView) popup.findViewById(R.id.forecast_4_temp);
            forecast4temp.setTextColor(Color.parseColor(theme.getBodyTextColorMain()));
            forecast4temp.setText(FormatHelper.getUnits(context, forecast, 4));

            //DIVIDERS
            View titleDivider = popup.findViewById(R.id.popup_title_divider);
            titleDivider.setBackgroundColor(Color.parseColor(theme.getDividerColor()));
            View forecastTopDivider = popup.findViewById(R.id.popup_forecast_top_divider);
            forecastTopDivider.setBackgroundColor(Color.parseColor(theme.getDividerColor()));
            View forecastBottomDivider = popup.findViewById(R.id.popup_forecast_bottom_divider);
            forecastBottomDivider.setBackgroundColor(Color.parseColor(theme.getDividerColor()));

            //Currency first part value
            double value = Double.valueOf(currency.getValue());
            //Currencies text
            TextView currencies = (TextView) popup.findViewById(R.id.popup_currencies);
            currencies.setTextColor(Color.parseColor(theme.getFooterTextColor()));
            // The footer string is filled with the first and then the second currency code from
            // the user's settings.
            currencies.setText(String.format(context.getResources().getString
                    (R.string.footer_currencies), details.getFirstCurrency(), details.getSecondCurrency()));
            //Currencies value
            TextView currenciesValue = (TextView) popup.findViewById(R.id.popup_currencies_value);
            currenciesValue.setTextColor(Color.parseColor(theme.getFooterTextColor()));
            currenciesValue.setText(FormatHelper.formattedDouble(value));

            // Full width, content height, no offsets; the flags let the window show over the
            // keyguard, dismiss it, turn the screen on and receive outside-touch events.
            final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    0, 0,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            // Adding the view is what makes the popup visible; the layout is then updated with the
            // same parameters.
            windowManager.addView(popup, mLayoutParams);
            windowManager.updateViewLayout(popup, mLayoutParams);
        }
    }

    /**
     * Stopping the service makes its onDestroy call hideDialog on its own sender. Because popup is
     * set to null after removal, a second call on the same instance skips removeView.
     */
    public void hideDialog(Context context) {
        context.stopService(new Intent(context, PopupControlService.class));
        if (popup != null && windowManager != null) {
            windowManager.removeView(popup);
            popup = null;
        }
    }

    /**
     * Weather request to Fenvetor API is the final one, it should show notification and popup
     */
    public void finalRequest(Context context, boolean sendPush, boolean onlyPush, boolean getNow) {
        //Details with current user settings
        DetailsModel details = DBHelper.getInstance().getDetails();
        Log.d("Details", details.toString());
        // getNow forces the request even when the user has not activated alerts.
        if (details.getActivated() == 1 || getNow) {
            // An empty city name means no location has been picked, so no request is made and the
            // user is asked to choose one.
            if (!details.getCityName().equals("")) {
                weatherRequestFenvetor(context, sendPush, onlyPush);
            } else {
                Toast.makeText(context, R.string.select_your_location, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stored as 1 or 0 in the database, since separate receiver instances and the service read it
     * later.
     */
    public void setShowHelpush(boolean showHelpush) {
        int popup = showHelpush ? 1 : 0;
        DBHelper.getInstance().setShowPopup(popup);
    }

    /**
     * Stored as 1 or 0; a 1 makes the HELPUSH and SHOW_POPUP paths add ONLY_PUSH, so no popup
     * appears during an alarm or call.
     */
    public void setAlarmOrCall(boolean alarmOrCall) {
        int alarmOrCallInt = alarmOrCall ? 1 : 0;
        DBHelper.getInstance().setAlarmOrCall(alarmOrCallInt);
    }

    /**
     * Routes one broadcast by its action; actions with no case below do nothing here.
     */
    private void checkIfAlarmRinging(final Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "YourServie");
        wakeLock.acquire();
        wakeLock.release();

        // Both flags are read before the switch, so the cases act on the stored state as it was
        // when the broadcast arrived.
        boolean alarmOrCall = DBHelper.getInstance().getDetails().getAlarmOrCall() == 1;
        showHelpush = DBHelper.getInstance().getDetails().getShowPopup() == 1;
        String action = intent.getAction();
        switch (action) {
            case IntentActions.PHONE_STATE:
                // Phone-state broadcasts only attach the listener; the call callbacks then stop or
                // restart the service.
                enableCallsDetector(context);
                break;
            case IntentActions.ALARM_ALERT:
                setAlarmOrCall(true);
                // Stopping the service hides any popup, because its onDestroy calls hideDialog.
                context.stopService(new Intent(context, PopupControlService.class));
                break;
            // After a dismissed alarm the show flag is cleared and the service is always restarted
            // for a fresh fetch.
            case IntentActions.ALARM_DISMISS:
                setAlarmOrCall(false);
                if (showHelpush) {
                    setShowHelpush(false);
                }
                context.startService(new Intent(context, PopupControlService.class));
                break;
            // Snooze restarts the service only if the popup was marked as showing when the alarm
            // began.
            case IntentActions.ALARM_SNOOZE:
                setAlarmOrCall(false);
                if (showHelpush) {
                    context.startService(new Intent(context, PopupControlService.class));
                }
                break;
            case IntentActions.ALARM_DONE:
                setAlarmOrCall(false);
                if (showHelpush) {
                    context.startService(new Intent(context, PopupControlService.class));
                }
                break;
            case IntentActions.HELPUSH:
                setShowHelpush(true);
                // NEW_TASK is needed to start an activity from a receiver's context, which is not
                // an activity.
                Intent firstTime = new Intent(context, PopupActivity.class);
                firstTime.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // SEND_PUSH true means this path posts the notification as well as the popup.
                firstTime.putExtra("SEND_PUSH", true);
                // During an alarm or call the intent carries ONLY_PUSH, so the push goes out alone,
                // without the popup.
                if (!alarmOrCall) {
                    context.startActivity(firstTime);
                } else {
                    firstTime.putExtra("ONLY_PUSH", true);
                    context.startActivity(firstTime);
                }
                break;
            case IntentActions.SHOW_POPUP:
                setShowHelpush(true);
                Intent fromPush = new Intent(context, PopupActivity.class);
                fromPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The push already exists, so only the popup is requested, with GET_NOW forcing
                // the fetch even when alerts are off.
                fromPush.putExtra("SEND_PUSH", false);
                fromPush.putExtra("GET_NOW", true);
                if (!alarmOrCall) {
                    context.startActivity(fromPush);
                } else {
                    fromPush.putExtra("ONLY_PUSH", true);
                    context.startActivity(fromPush);
                }
                break;
        }
    }

    /**
     * The detector is built once; its callbacks keep the context and receiver instance from the
     * broadcast that first created it.
     */
    private void enableCallsDetector(final Context context) {
        if (callsDetector == null) {
            callsDetector = new CallsDetector() {
                @Override
                protected void onIncomingCallStarted() {
                    // A ringing or running call hides the popup, as ALARM_ALERT does.
                    setAlarmOrCall(true);
                    context.stopService(new Intent(context, PopupControlService.class));
                }

                @Override
                protected void onOutgoingCallStarted() {
                    setAlarmOrCall(true);
                    context.stopService(new Intent(context, PopupControlService.class));
                }

                @Override
                protected void onIncomingCallEnded() {
                    setAlarmOrCall(false);
                    if (showHelpush) {
                        setShowHelpush(false);
                    }
                    context.startService(new Intent(context, PopupControlService.class));
                }

                @Override
                protected void onOutgoingCallEnded() {
                    setAlarmOrCall(false);
                    if (showHelpush) {
                        setShowHelpush(false);
                    }
                    context.startService(new Intent(context, PopupControlService.class));
                }

                @Override
                protected void onMissedCall() {
                    setAlarmOrCall(false);
                    if (showHelpush) {
                        setShowHelpush(false);
                    }
                    context.startService(new Intent(context, PopupControlService.class));
                }
            };
        }
        // Registering again with the same listener object updates its subscription rather than
        // adding a second listener.
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(callsDetector, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Detaches the shared detector so call-state changes stop reaching it after the popup is
     * closed.
     */
    private void disableCallsDetector(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Nothing to detach if no detector was ever attached
        if (callsDetector != null) {
            telephony.listen(callsDetector, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Uses the details loaded when this instance was created, so settings changed later are not
     * seen by it.
     */
    private void weatherRequestFenvetor(final Context context, final boolean sendPush, final boolean onlyPush) {

        // Units value 0 selects metric; any other value selects imperial.
        String units = details.getUnits() == 0 ? "metric" : "imperial";
        final FenvetorAPI apiService = FenvetorAPI.retrofit.create(FenvetorAPI.class);
        Call<FenvetorForecastModel> call = apiService.getWeatherByCoords(details.getLat(), details.getLon(), context.getResources().getString(R.string.request_lanquage), units);
        // Retrofit runs the request off the main thread and calls back on it, which the Toast and
        // addView calls below require.
        call.enqueue(new Callback<FenvetorForecastModel>() {
            @Override
            public void onResponse(Response<FenvetorForecastModel> response) {

                // A non-success response has no body, so it is reported as a failure.
                if (!response.isSuccess()) {
                    // Routes to this callback's own onFailure, which shows the weather-failure
                    // toast.
                    onFailure(new IOException("HTTP " + response.code()));
                    return;
                }
                forecast = response.body();

                // The currency request starts only after a successful weather response, so a
                // weather failure means neither push nor popup appears.
                Call<FenvetorCurrencyModel> call = apiService.getCurrencyRates(FormatHelper.currencyCode());

                call.enqueue(new Callback<FenvetorCurrencyModel>() {
                    @Override
                    public void onResponse(Response<FenvetorCurrencyModel> response) {

                        // A non-success response has no body, so it is reported as a failure.
                        if (!response.isSuccess()) {
                            onFailure(new IOException("HTTP " + response.code()));
                            return;
                        }
                        FenvetorCurrencyModel currency = response.body();

                        // For example, sendPush true and onlyPush true gives push only; sendPush
                        // false and onlyPush false gives popup only; both false and true gives
                        // nothing.
                        if (sendPush) {
                            sendNotification(context, forecast, currency);
                        }

                        // For example, on Android 6 and later with overlay permission off, a
                        // popup-only request ends here with no visible result.
                        if (!onlyPush) {
                            //On Marshmallow and later show popup only if overlays are allowed: the user can
                            //withdraw them after popups were enabled, and addView would then throw
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.canDrawOverlays(context)) {
                                    showDialog(context, forecast, currency);
                                }
                            } else {
                                showDialog(context, forecast, currency);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Shown on any currency failure, including the non-success responses
                        // routed here above.
                        Toast.makeText(context, "Currency request failed", Toast.LENGTH_SHORT).show();
                        t.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(context, "Weather request failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }
}
