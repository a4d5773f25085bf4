/*
 * Feeds an auto-complete text view with city suggestions fetched from PlaceAPI. The filter's
 * performFiltering runs on the Filter's worker thread, so the blocking network call stays off the
 * UI thread. publishResults then swaps the list on the UI thread and refreshes the rows. Each row
 * shows only the place's city name; callers get the whole PlaceModel from getItem.
 */
package com.fenvetor.helpush.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenvetor.helpush.api.PlaceAPI;
import com.fenvetor.helpush.model.PlaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * City suggestions for DelayedAutoCompleteTextView: its filter asks PlaceAPI on the filter's own
 * thread, and each row shows a place's city name.
 */
public class FinalAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Activity activity;

    /**
     * Replaced, never edited in place, and only in publishResults on the UI thread, so getCount
     * and getView always read one complete list.
     */
    private List<PlaceModel> resultList = new ArrayList<>();

    public FinalAutoCompleteAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceModel getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, and only its text is rewritten below.
            convertView = activity.getLayoutInflater()
                    .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(getItem(position).getCityName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The text view filters with null when the text gets too short: no suggestions.
                List<PlaceModel> places = constraint == null ? new ArrayList<PlaceModel>()
                        : new PlaceAPI().autocomplete(constraint.toString());
                FilterResults filterResults = new FilterResults();
                filterResults.values = places;
                // The count matches the list, so an empty reply gives zero rows and the drop-down
                // closes.
                filterResults.count = places.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The values are always a List<PlaceModel>, since performFiltering above is the
                // only place that sets them.
                resultList = (List<PlaceModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
