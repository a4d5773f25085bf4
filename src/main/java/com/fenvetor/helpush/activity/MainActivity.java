/*
 * Chooses the first screen at launch and routes Back through the fragment stack. onCreate reads
 * FIRST_RUN to pick between the onboarding slides and Settings. onBackPressed asks
 * MrFragmentManager to pop before letting the activity finish.
 */
package com.fenvetor.helpush.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.fenvetor.helpush.HelpushApplication;
import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.base.BaseActivity;
import com.fenvetor.helpush.fragments.OnboardingFragment;
import com.fenvetor.helpush.fragments.SettingsFragment;
import com.fenvetor.helpush.managers.MrFragmentManager;

/**
 * The launcher activity: shows the onboarding slides until they are finished, and Settings after.
 */
public class MainActivity extends BaseActivity {

    private MrFragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = new MrFragmentManager(this);
        // Only on a fresh start: after recreation the restored fragments are already in place, and
        // putting another would stack a second screen.
        if (savedInstanceState == null) {
            // A missing flag reads as true, so an unset preference still starts the onboarding.
            boolean firstRun = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean(HelpushApplication.FIRST_RUN, true);
            fragmentManager.put(firstRun ? new OnboardingFragment() : new SettingsFragment());
        }
    }

    public void setStatusBarColor(int colorRes) {
        // Window.setStatusBarColor only exists from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles Back itself only when pop() returns false.
        if (!fragmentManager.pop()) {
            super.onBackPressed();
        }
    }
}
