package com.fenvetor.helpush.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.fenvetor.helpush.model.PlaceModel;

// PLACEHOLDER: replaced by the issue 3 work
public class FinalAutoCompleteAdapter extends ArrayAdapter<PlaceModel> {
    public FinalAutoCompleteAdapter(Activity activity) { super(activity, android.R.layout.simple_list_item_1); }
}
