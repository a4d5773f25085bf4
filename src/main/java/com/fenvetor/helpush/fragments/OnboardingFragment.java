/*
 * Runs the first-run onboarding: a ViewPager of three slides (city, currency, times) with the
 * action bar hidden. A page listener shows the done button only on the last slide. Tapping done
 * sets FIRST_RUN to false, so later launches of MainActivity open Settings, and then navigates to
 * Settings now.
 */
package com.fenvetor.helpush.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetor.helpush.HelpushApplication;
import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.activity.base.BaseActivity;
import com.fenvetor.helpush.controllers.ActionBarController;
import com.fenvetor.helpush.fragments.slides.CurrencySlideFragment;
import com.fenvetor.helpush.fragments.slides.LocationSlideFragment;
import com.fenvetor.helpush.fragments.slides.TimeSetSlideFragment;
import com.fenvetor.helpush.managers.MrFragmentManager;

/**
 * First-run host of the three slides (city, currency pair, times) in a ViewPager. The done button
 * shows on the last slide; it marks the onboarding finished and opens Settings.
 */
public class OnboardingFragment extends Fragment {

    /**
     * Must stay in step with the cases in getItem: positions 0 and 1 are explicit, and every other
     * position gets the times slide.
     */
    private static final int SLIDES = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);

        // Hidden for the whole onboarding; the fragment shown next is responsible for showing it
        // again.
        new ActionBarController((BaseActivity) getActivity()).hide();

        final View done = rootView.findViewById(R.id.onboarding_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing false marks the onboarding finished for good.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putBoolean(HelpushApplication.FIRST_RUN, false).apply();
                new MrFragmentManager((MainActivity) getActivity()).goTo(new SettingsFragment());
            }
        });

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.onboarding_pager);
        // The child fragment manager keeps the slide fragments nested in this fragment, so they go
        // away when it is replaced.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LocationSlideFragment();
                    case 1:
                        return new CurrencySlideFragment();
                    default:
                        return new TimeSetSlideFragment();
                }
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        // ViewPager does not call onPageSelected for the first page it shows, so until the first
        // swipe the done button keeps its visibility from the layout.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three slides, the button shows only at position 2.
                done.setVisibility(position == SLIDES - 1 ? View.VISIBLE : View.GONE);
            }
        });

        return rootView;
    }
}
