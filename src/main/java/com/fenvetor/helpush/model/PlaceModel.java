package com.fenvetor.helpush.model;

/**
 * One autocomplete suggestion: the city name shown to the user and the place id to look it up by.
 */
public class PlaceModel {

    private String cityName;
    private String id;

    public PlaceModel(String cityName, String id) {
        this.cityName = cityName;
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
