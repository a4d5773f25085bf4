package com.fenvetor.helpush.model;

import com.fenvetor.helpush.model.conditions.DescriptionModel;

import java.util.List;

/**
 * One forecast slot: temperature in the requested units, its time as "yyyy-MM-dd HH:mm:ss" and
 * its conditions.
 */
public class WeatherModel {

    private double temp;
    private String date;
    private List<DescriptionModel> description;

    public double getTemp() {
        return temp;
    }

    public String getDate() {
        return date;
    }

    public List<DescriptionModel> getDescription() {
        return description;
    }
}
