package com.fenvetor.helpush.api;

import com.fenvetor.helpush.model.MyLocationModel;
import com.fenvetor.helpush.model.PlaceModel;

import java.util.ArrayList;
import java.util.List;

// PLACEHOLDER: replaced by the issue 3 work
public class PlaceAPI {
    public List<PlaceModel> autocomplete(String input) { return new ArrayList<>(); }
    public MyLocationModel getLocation(String placeId) { return null; }
}
