package com.fenvetor.helpush;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvetor.helpush.helpers.DBHelper;

/**
 * Opens the database and, on the very first run, creates the default settings row. Done in
 * attachBaseContext, since receivers named in the manifest may be created before onCreate and read
 * the database in their field initializers.
 */
public class HelpushApplication extends Application {

    /**
     * Absent before the first run, true while the onboarding is not finished, false after it.
     */
    public static final String FIRST_RUN = "FIRST_RUN";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DBHelper.initInstance(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains(FIRST_RUN)) {
            DBHelper.getInstance().createDefaultDetails();
            prefs.edit().putBoolean(FIRST_RUN, true).apply();
        }
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
