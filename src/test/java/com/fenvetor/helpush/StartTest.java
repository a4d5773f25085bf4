/*
 * Checks that the app chooses its first screen from stored state. With the details stored when the
 * test begins (empty city, not activated, theme 1), a launch shows onboarding. Once the first-run
 * preference is cleared and a city and theme are saved, a new launch shows settings with those
 * values filled in. Back from settings finishes the activity.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.fragments.OnboardingFragment;
import com.fenvetor.helpush.fragments.SettingsFragment;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.model.DetailsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Each call builds and resumes a new MainActivity, then idles the main looper so any fragment
     * posted during startup is attached before the container is queried.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartShowsOnboardingLaterStartsShowSettings() {
        // These defaults are read before any activity starts, so they reflect only the state the
        // test begins with.
        DetailsModel details = DBHelper.getInstance().getDetails();
        assertEquals("", details.getCityName());
        assertEquals(0, details.getActivated());
        assertEquals(1, details.getThemeId());
        assertTrue(start().getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof OnboardingFragment);

        // commit() writes synchronously, so the flag is stored before the second launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(HelpushApplication.FIRST_RUN, false).commit();
        DBHelper.getInstance().setCityName("Minsk");
        // The assertion below expects theme id 4 to display as "Violet".
        DBHelper.getInstance().setCurrentThemeId(4);
        // This is a new instance; the first activity is not finished, and only this one is
        // checked.
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof SettingsFragment);
        assertEquals("Minsk", ((EditText) activity.findViewById(R.id.settings_edit_location)).getText().toString());
        assertEquals("Violet", ((TextView) activity.findViewById(R.id.settings_theme_name)).getText().toString());

        // On Settings nothing is left to pop, so back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
