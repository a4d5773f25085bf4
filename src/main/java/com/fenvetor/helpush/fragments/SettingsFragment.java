/*
 * Builds the settings screen and writes each choice to the DBHelper singleton or to the default
 * SharedPreferences as soon as the user makes it. onCreateView loads preferences and then calls
 * initFragmentView, which presets the activation switch, city field, currency spinners, time list,
 * unit buttons and theme name from stored values before attaching listeners that persist changes.
 * Choosing a city stores its name at once and fetches its coordinates on a background thread.
 * Results from the overlay-permission screen and the theme picker come back through
 * onActivityResult, and the options menu opens PopupActivity for an immediate popup.
 */
package com.fenvetor.helpush.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.activity.PopupActivity;
import com.fenvetor.helpush.activity.base.BaseActivity;
import com.fenvetor.helpush.adapter.FinalAutoCompleteAdapter;
import com.fenvetor.helpush.adapter.TimeSetRecyclerAdapter;
import com.fenvetor.helpush.api.PlaceAPI;
import com.fenvetor.helpush.constants.RequestCodes;
import com.fenvetor.helpush.controllers.ActionBarController;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.ServiceHelper;
import com.fenvetor.helpush.helpers.ThemeCreator;
import com.fenvetor.helpush.managers.MrFragmentManager;
import com.fenvetor.helpush.model.DetailsModel;
import com.fenvetor.helpush.model.MyLocationModel;
import com.fenvetor.helpush.model.PlaceModel;
import com.fenvetor.helpush.widgets.DelayedAutoCompleteTextView;

import static com.fenvetor.helpush.constants.CurrencyConstants.CURR_POS_1;
import static com.fenvetor.helpush.constants.CurrencyConstants.CURR_POS_2;

public class SettingsFragment extends Fragment {

    private Spinner spinner1;
    private Spinner spinner2;

    private TextView themeName;

    private Button celsius;
    private Button fahrenheit;

    private DelayedAutoCompleteTextView editTextLocation;

    private FinalAutoCompleteAdapter autocompleteAdapter;

    private SharedPreferences prefs;

    private SwitchCompat switchActivate;

    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;

    private TimeSetRecyclerAdapter adapter;

    /**
     * Last place chosen from the autocomplete list; it stays null until the user picks one, and
     * setLocationAsync does nothing while it is null.
     */
    private PlaceModel city;
    private ActionBarController actionBarController;

    private boolean getNow;

    /**
     * Preference key marking that askForPopup has already shown its prompt, so the prompt appears
     * at most once.
     */
    public static String POPUP_PREF = "POPUP_PREF";

    /**
     * Sent with the overlay-permission settings intent and matched again in onActivityResult.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // prefs must be set before initFragmentView, which reads the saved spinner positions from
        // it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        ((MainActivity) getActivity()).setStatusBarColor(R.color.colorPrimaryDark);

        // Without this flag onCreateOptionsMenu is not called and the get-now action never
        // appears.
        setHasOptionsMenu(true);

        initFragmentView(rootView);

        askForPopup();

        Log.d("DB", DBHelper.getInstance().getDetails().toString());

        return rootView;
    }

    private void initFragmentView(View rootView) {

        // The settings screen always shows the toolbar.
        actionBarController = new ActionBarController(((BaseActivity) getActivity()));

        actionBarController.show();

        switchActivate = (SwitchCompat)rootView.findViewById(R.id.settings_switch_activate);

        // Activation is stored as an int; only 1 counts as on, so any other value leaves the
        // switch off.
        if (DBHelper.getInstance().getDetails().getActivated() == 1) {
            switchActivate.setChecked(true);
        } else {
            switchActivate.setChecked(false);
        }

        // The listener is attached after setChecked, so presetting the switch from stored state
        // does not start or stop the service.
        switchActivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is written before the service is started or stopped, so the stored
                // state already matches the switch when that call runs.
                if (isChecked) {
                    DBHelper.getInstance().setActivated(1);
                    ServiceHelper.start(getContext());
                    Log.d("DB", DBHelper.getInstance().getDetails().toString());
                } else {
                    DBHelper.getInstance().setActivated(0);
                    ServiceHelper.forceStop(getContext());
                    Log.d("DB", DBHelper.getInstance().getDetails().toString());
                }
            }
        });

        autocompleteAdapter = new FinalAutoCompleteAdapter(getActivity());
        editTextLocation = (DelayedAutoCompleteTextView)rootView.findViewById(R.id.settings_edit_location);

        editTextLocation.setAdapter(autocompleteAdapter);
        // Suggestions are only requested once at least two characters have been typed.
        editTextLocation.setThreshold(2);
        editTextLocation.setLoadingIndicator(
                (ProgressBar) rootView.findViewById(R.id.autocomplete_progress_bar_settings));

        editTextLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Adapter items are PlaceModel objects, so the chosen row is cast back to read its
                // name and id.
                city = ((PlaceModel) adapterView.getItemAtPosition(position));

                // The name is saved immediately, while the coordinates follow later from
                // setLocationAsync.
                DBHelper.getInstance().setCityName(city.getCityName());

                editTextLocation.setText(city.getCityName());
                editTextLocation.hideLoadingIndicator();
                editTextLocation.clearFocus();
                setLocationAsync();
                hideKeyboard();
            }
        });

        // Assumes getCityName never returns null, since equals is called on the result.
        String cityName = DBHelper.getInstance().getDetails().getCityName();

        // DetailsModel.defaultString marks a city that was never chosen
        if (!cityName.equals(DetailsModel.defaultString) && !cityName.isEmpty())
            editTextLocation.setText(DBHelper.getInstance().getDetails().getCityName());

        // Defaults 0 and 1 pick the first two entries of the currency list, so on first run the
        // spinners show different currencies.
        int pos1 = 0;

        int pos2 = 1;

        if (prefs.contains(CURR_POS_1)) {
            pos1 = prefs.getInt(CURR_POS_1, 0);
        }
        if (prefs.contains(CURR_POS_2)) {
            pos2 = prefs.getInt(CURR_POS_2, 1);
        }

        // One adapter, filled from a string-array resource, backs both spinners, so both offer the
        // same entries in the same order.
        ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(getContext(),
            R.array.spinner_currency_list, R.layout.spinner_layout);

        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1 = (Spinner)rootView.findViewById(R.id.settings_spinner_first);
        
        spinner1.setAdapter(currencyAdapter);

        // The selection is set before the listener is attached, so presetting the spinner does not
        // go through spinnerSelectionListener.
        spinner1.setSelection(pos1);
        
        // Each spinner gets its own listener instance, but each one saves both selections
        // together.
        spinner1.setOnItemSelectedListener(spinnerSelectionListener());

        spinner2 = (Spinner)rootView.findViewById(R.id.settings_spinner_second);

        spinner2.setAdapter(currencyAdapter);

        spinner2.setSelection(pos2);

        spinner2.setOnItemSelectedListener(spinnerSelectionListener());

        adapter = new TimeSetRecyclerAdapter(getContext(), R.layout.timeset_item_settings);

        adapter.checkIsFooterNeeded();

        linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView = (RecyclerView)rootView.findViewById(R.id.settings_time_recycler);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);

        Button themeButton = (Button)rootView.findViewById(R.id.button_theme);

        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MrFragmentManager manager = new MrFragmentManager(((MainActivity) getActivity()));

                manager.show(new ThemeSelectFragment(), SettingsFragment.this);
            }
        });

        themeName = (TextView)rootView.findViewById(R.id.settings_theme_name);

        // The label shows the current theme when the screen opens and is refreshed in
        // onActivityResult after the theme picker returns.
        themeName.setText(ThemeCreator.getCurrentTheme().getName());

        celsius = (Button)rootView.findViewById(R.id.button_celsius);
        
        fahrenheit = (Button)rootView.findViewById(R.id.button_fahrenheit);
        
        // Must run after celsius and fahrenheit are found, because handleUnits uses both views.
        handleUnits();
    }

    /**
     * Highlights the stored unit (0 for Celsius, anything else for Fahrenheit) and lets each
     * button switch to its unit. A tap only acts when the stored value differs: with units 1,
     * tapping Celsius resets Fahrenheit to the default colour, highlights Celsius and stores 0,
     * and tapping it again changes nothing.
     */
    private void handleUnits() {
        if (DBHelper.getInstance().getDetails().getUnits() == 0) {
            celsius.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            fahrenheit.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
        celsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DBHelper.getInstance().getDetails().getUnits() != 0) {
                    fahrenheit.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));
                    celsius.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    DBHelper.getInstance().setUnits(0);
                }
            }
        });

        fahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DBHelper.getInstance().getDetails().getUnits() != 1) {
                    celsius.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text_color));
                    fahrenheit.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    DBHelper.getInstance().setUnits(1);
                }
            }
        });
    }

    /**
     * Looks up the coordinates of the chosen place by id on a new thread so the UI thread does not
     * wait for PlaceAPI, then stores the name, latitude and longitude together.
     */
    private void setLocationAsync() {

        if (city != null) {

            final PlaceModel city = this.city;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads the city as it was when the thread was started.
                    MyLocationModel locationModel = new PlaceAPI().getLocation(city.getId());

                    DBHelper.getInstance().setLocality(city.getCityName(), locationModel.getLat(),
                            locationModel.getLng());

                    Log.d("DB", DBHelper.getInstance().getDetails().toString());
                }
            });
            t.start();
        }
    }

    /**
     * Returns a fresh listener that saves both spinners no matter which one changed. For example,
     * moving spinner2 to position 3 while spinner1 sits at 0 stores the codes of entries 0 and 3
     * in DBHelper and saves positions 0 and 3 under CURR_POS_1 and CURR_POS_2.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectionListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DBHelper.getInstance().setCurrency(spinner1.getSelectedItem().toString(), spinner2.getSelectedItem().toString());
                // These saved positions are what initFragmentView restores the next time the
                // screen is built.
                prefs.edit().putInt(CURR_POS_1, spinner1.getSelectedItemPosition())
                        .putInt(CURR_POS_2, spinner2.getSelectedItemPosition())
                        .apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * Uses the location field's window token because that field had the keyboard open when a place
     * was picked.
     */
    private void hideKeyboard() {
        InputMethodManager in = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editTextLocation.getWindowToken(), 0);
    }

    /**
     * On API 23 and above, shows a one-time dialog that offers to open the overlay-permission
     * settings, and shows a hint toast if the user cancels.
     */
    private void askForPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!prefs.getBoolean(POPUP_PREF, false)) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.ask_for_popup)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                goToSettings();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(getContext(), R.string.you_can_enable, Toast.LENGTH_LONG).show();

                                dialogInterface.dismiss();
                            }
                        }).show();

                // The flag is written right after show() returns, not when a button is pressed, so
                // dismissing the dialog still prevents it from appearing again.
                prefs.edit().putBoolean(POPUP_PREF, true).apply();
            }
        }
    }

    /**
     * If drawing over other apps is not allowed yet, opens the system overlay screen for this
     * package; if it is already allowed, enables popups directly.
     */
    private void goToSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                // The outcome is checked again in onActivityResult under
                // OVERLAY_PERMISSION_REQ_CODE.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                DBHelper.getInstance().setSendPopups(1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay screen sets no result (RESULT_CANCELED), so its request is handled whatever
        // the code; any other result than RESULT_OK is ignored, which also skips the theme label
        // refresh.
        if (resultCode == Activity.RESULT_OK || requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            switch (requestCode) {
                case OVERLAY_PERMISSION_REQ_CODE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Checks the permission again instead of trusting the result, and shows
                        // the hint toast if it is still missing.
                        if (!Settings.canDrawOverlays(getContext())) {
                            Toast.makeText(getContext(), R.string.you_can_enable, Toast.LENGTH_LONG).show();
                        } else {
                            DBHelper.getInstance().setSendPopups(1);
                        }
                    }
                    break;
                case RequestCodes.THEME_FRAGMENT:
                    themeName.setText(ThemeCreator.getCurrentTheme().getName());
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Sets the show-popup flag to 1 before PopupActivity starts, and the extras ask for an
            // immediate result without sending a push.
            case R.id.action_get_now:

                DBHelper.getInstance().setShowPopup(1);

                Intent intent = new Intent(getContext(), PopupActivity.class);
                intent.putExtra("SEND_PUSH", false);
                intent.putExtra("GET_NOW", true);
                getContext().startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Both buttons only dismiss the dialog; no permission request is made from here.
     */
    private void showRationale() {
        new AlertDialog.Builder(getContext())
                .setMessage("This permission will be needed to hide popups on incoming or outcoming calls")
                .setPositiveButton("Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                    }
                }).show();
    }

}
