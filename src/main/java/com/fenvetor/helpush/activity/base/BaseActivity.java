package com.fenvetor.helpush.activity.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities; gives ActionBarController the toolbar to show or hide.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ActionBar getToolbar() {
        return getSupportActionBar();
    }
}
