/*
 * Onboarding slide where the user searches for a city and picks one from autocomplete suggestions.
 * Picking a suggestion stores its name in the details row right away. It then fetches the place's
 * coordinates on a background thread and stores name, latitude and longitude together through
 * DBHelper.setLocality. The picked PlaceModel is kept in the city field, which the click handler
 * sets before setLocationAsync reads it.
 */
package com.fenvetor.helpush.fragments.slides;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.adapter.FinalAutoCompleteAdapter;
import com.fenvetor.helpush.api.PlaceAPI;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.model.MyLocationModel;
import com.fenvetor.helpush.model.PlaceModel;
import com.fenvetor.helpush.widgets.DelayedAutoCompleteTextView;

public class LocationSlideFragment extends Fragment {

    FinalAutoCompleteAdapter finalAdapter;
    DelayedAutoCompleteTextView citySearch;
    /**
     * Last suggestion the user picked. It is null until the first pick, which setLocationAsync
     * checks before starting a lookup.
     */
    PlaceModel city;
    private static final int PERMISSION_LOC_REQUEST_CODE = 100;

    @Override
    public @Nullable
    View onCreateView
            (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slide_location, container, false);
        initFragmentView(rootView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){

        super.setUserVisibleHint(isVisibleToUser);

    }

    private void manageLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().
                checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOC_REQUEST_CODE);
        }
    }

    private void initFragmentView(View rootView) {

        finalAdapter = new FinalAutoCompleteAdapter(getActivity());
        citySearch = (DelayedAutoCompleteTextView) rootView.findViewById(R.id.edit_location_slide);
        citySearch.setAdapter(finalAdapter);
        // Suggestions are requested only once at least two characters are typed.
        citySearch.setThreshold(2);
        citySearch.setLoadingIndicator((ProgressBar) rootView.findViewById(R.id
                .autocomplete_progress_bar_slide));

        citySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter's items are PlaceModel objects, so the selected row is cast straight
                // back to one.
                city = (PlaceModel) adapterView.getItemAtPosition(position);
                // Saving the name now means the details row briefly holds the new city with the
                // previous coordinates, until the background lookup finishes.
                DBHelper.getInstance().setCityName(city.getCityName());
                // Replaces the partly typed query with the full chosen name.
                citySearch.setText(city.getCityName());
                citySearch.hideLoadingIndicator();
                citySearch.clearFocus();
                // Must run after city is assigned above, since the lookup reads that field.
                setLocationAsync();
                hideKeyboard();
            }
        });
    }

    /**
     * The place lookup runs on its own thread to keep network work off the UI thread. The city is
     * read before the thread starts, so a quick second pick can't pair its name with these
     * coordinates.
     */
    private void setLocationAsync() {
        if (city != null) {
            final PlaceModel city = this.city;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    MyLocationModel locationModel =
                            new PlaceAPI().getLocation(city.getId());

                    // The name is written again alongside the coordinates, so the three columns in
                    // the details row all come from one pick. lat and lng are stored as returned
                    // by MyLocationModel in the TEXT columns lat and lon.
                    DBHelper.getInstance().setLocality(city.getCityName(),
                            locationModel.getLat(),
                            locationModel.getLng());
                    Log.d("DB", DBHelper.getInstance().getDetails().toString());
                }
            });
            t.start();
        }
    }

    private void hideKeyboard() {

        InputMethodManager in = (InputMethodManager) getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it closes the keyboard shown for this slide's
        // window. Flag 0 does not limit hiding to keyboards that were shown implicitly.
        in.hideSoftInputFromWindow(citySearch.getWindowToken(), 0);
    }
}
