package com.fenvetor.helpush.model;

import java.util.List;

/**
 * Reply of the backend's weather call: forecast slots three hours apart, the current one first.
 */
public class FenvetorForecastModel {

    private List<WeatherModel> weatherModelList;

    public List<WeatherModel> getWeatherModelList() {
        return weatherModelList;
    }
}
