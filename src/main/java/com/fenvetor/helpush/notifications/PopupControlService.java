/*
 * Each start command builds a new NotificationSender, copies the push flags from the intent and
 * runs one fetch through finalRequest. Stopping the service removes the popup that sender showed.
 */
package com.fenvetor.helpush.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Helpush service that requests data and shows push and popup
 */
public class PopupControlService extends Service {

    NotificationSender sender;
    boolean sendPush;
    boolean onlyPush;
    boolean getNow;

    public PopupControlService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new sender on each start means onDestroy can only remove the popup from the latest
        // start.
        sender = new NotificationSender();

        // On a null intent the flags keep the values this instance last read, which are false on a
        // first start.
        if (intent != null) {
            sendPush = intent.getBooleanExtra("SEND_PUSH", false);
            onlyPush = intent.getBooleanExtra("ONLY_PUSH", false);
            getNow = intent.getBooleanExtra("GET_NOW", false);
        }

        sender.finalRequest(this, sendPush, onlyPush, getNow);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        sender.hideDialog(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
