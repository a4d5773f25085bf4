package com.fenvetor.helpush.notifications;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenvetor.helpush.constants.IntentActions;
import com.fenvetor.helpush.helpers.ServiceHelper;

/**
 * Helpush background service: while it runs, the alarms for every stored time are set and a
 * NotificationSender hears the phone-state and clock-alarm broadcasts.
 */
public class NotificationService extends Service {

    private NotificationSender sender;

    @Override
    public void onCreate() {
        super.onCreate();
        // These broadcasts are implicit, so they reach only a receiver registered with a filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.PHONE_STATE);
        filter.addAction(IntentActions.ALARM_ALERT);
        filter.addAction(IntentActions.ALARM_DISMISS);
        filter.addAction(IntentActions.ALARM_SNOOZE);
        filter.addAction(IntentActions.ALARM_DONE);
        sender = new NotificationSender();
        registerReceiver(sender, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceHelper.updateAlarms(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sender);
        ServiceHelper.cancelAllAlarms(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
