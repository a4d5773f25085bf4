/*
 * Walks a first run of MainActivity through the three-page onboarding pager and checks what each
 * page shows or stores. It then taps the done button and expects the first-run flag cleared and
 * SettingsFragment in the main container. After each page change or click, the test idles the main
 * looper so that posted work runs before anything is asserted.
 */
package com.fenvetor.helpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.fragments.SettingsFragment;
import com.fenvetor.helpush.helpers.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTest {

    @Test
    public void slidesEndInSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so the pager and its first page are in place before the
        // lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.onboarding_pager);
        View done = activity.findViewById(R.id.onboarding_done);
        // The pages are location (0), currency (1) and times (2); the done button stays hidden
        // until the last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.edit_location_slide));
        assertEquals(View.GONE, done.getVisibility());

        // Passing false jumps straight to the page without a scroll animation, and the idle lets
        // the page-change handling run.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the currency slide stores its preset pair as Settings' spinners do
        assertEquals("USD_EUR", FormatHelper.currencyCode());
        assertEquals(View.GONE, done.getVisibility());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.timeset_recycler));
        // Done is shown only on page index 2, the last one.
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true makes a missing key fail the check, so only an explicit false that
        // was written passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(HelpushApplication.FIRST_RUN, true));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof SettingsFragment);
    }
}
