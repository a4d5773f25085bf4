package com.fenvetor.helpush.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER: replaced by the issue 4 work
public class NotificationService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
}
