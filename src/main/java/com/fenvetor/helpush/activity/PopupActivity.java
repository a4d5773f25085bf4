package com.fenvetor.helpush.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetor.helpush.notifications.PopupControlService;

/**
 * Shows nothing: hands its extras (SEND_PUSH, GET_NOW, ONLY_PUSH) on to PopupControlService and
 * finishes.
 */
public class PopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(this, PopupControlService.class);
        if (getIntent().getExtras() != null) {
            service.putExtras(getIntent().getExtras());
        }
        startService(service);
        finish();
    }
}
