package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.fragments.OnboardingFragment;
import com.fenvetor.helpush.fragments.SettingsFragment;
import com.fenvetor.helpush.helpers.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof OnboardingFragment);
        assertEquals(1, DBHelper.getInstance().getDetails().getThemeId());
    }
}
