/*
 * Shows two currency pickers on an onboarding slide and saves the chosen pair as the user changes
 * either one. Both spinners share one adapter over CurrencyConstants.ALL_CURRENCIES. Any selection
 * writes both currency names to the details row through DBHelper, and both list positions to the
 * default shared preferences, in the same handler.
 */
package com.fenvetor.helpush.fragments.slides;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.constants.CurrencyConstants;
import com.fenvetor.helpush.helpers.DBHelper;

public class CurrencySlideFragment extends Fragment {

    Spinner spinner1;
    Spinner spinner2;
    SharedPreferences prefs;

    @Override
    public @Nullable
    View onCreateView
            (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slide_currency, container, false);
        // prefs is assigned before initFragmentViews attaches the listeners, because those
        // listeners write the positions through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        initFragmentViews(rootView);
        return rootView;
    }

    private void initFragmentViews(View rootView) {

        // One adapter backs both spinners, so a given index names the same currency in each.
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, CurrencyConstants.ALL_CURRENCIES);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1 = (Spinner) rootView.findViewById(R.id.settings_spinner_first);
        spinner1.setAdapter(currencyAdapter);
        spinner1.setOnItemSelectedListener(spinnerSelectionListener());

        spinner2 = (Spinner) rootView.findViewById(R.id.settings_spinner_second);
        spinner2.setAdapter(currencyAdapter);
        // Starting the second picker at index 1 makes the two spinners open on different
        // currencies rather than both on the first entry.
        spinner2.setSelection(1);
        spinner2.setOnItemSelectedListener(spinnerSelectionListener());
    }


    private AdapterView.OnItemSelectedListener spinnerSelectionListener() {

        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Reads both spinners rather than the event's adapterView, so a change to either
                // one records the full current pair. For example, picking a new first currency
                // keeps the second as it is.
                DBHelper.getInstance().setCurrency(spinner1.getSelectedItem().toString(), spinner2.getSelectedItem().toString());

                // apply() writes the preferences asynchronously, so this handler does not wait on
                // disk.
                prefs.edit().putInt(CurrencyConstants.CURR_POS_1, spinner1.getSelectedItemPosition())
                        .putInt(CurrencyConstants.CURR_POS_2, spinner2.getSelectedItemPosition())
                        .apply();

                Log.d("DB", DBHelper.getInstance().getDetails().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        };
    }
}
