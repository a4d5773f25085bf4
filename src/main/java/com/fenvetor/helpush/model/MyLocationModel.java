package com.fenvetor.helpush.model;

/**
 * Coordinates of a place, kept as strings since they are stored as text.
 */
public class MyLocationModel {

    private String lat;
    private String lng;

    public MyLocationModel(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
