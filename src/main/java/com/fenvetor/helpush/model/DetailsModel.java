/*
 * Bundles a user's settings: a city with its coordinates, a currency pair, several integer flags
 * and theme and units ids. The four constructors each fill a different subset and leave the rest
 * null or zero, and there are no setters, so an instance keeps what it was built with. getCityName
 * is the only accessor that transforms its field, mapping a placeholder city to an empty string;
 * every other getter returns the stored value unchanged.
 */
package com.fenvetor.helpush.model;

public class DetailsModel {

    /**
     * Placeholder stored in place of a real city name; getCityName turns it into "" so callers
     * never display it.
     */
    public static final String defaultString = "com.FenveTor.Default";

    /**
     * Static, so it is one shared value for every instance rather than a per-record field.
     */
    public static final int id = 100;

    private String cityName;
    private String lat;
    private String lon;
    private String firstCurrency;
    private String secondCurrency;
    private int activated;
    private int sendPopups;
    private int showPopup;
    private int alarmOrCall;
    private int lastPhoneState;
    private int themeId;
    private int units;

    public DetailsModel(String cityName, String lat, String lon,
                        String firstCurrency, String secondCurrency, int activated,
                        int sendPopups, int showPopup, int alarmOrCall, int lastPhoneState, int themeId, int units) {
        this.cityName = cityName;
        this.lat = lat;
        this.lon = lon;
        this.firstCurrency = firstCurrency;
        this.secondCurrency = secondCurrency;
        this.activated = activated;
        this.sendPopups = sendPopups;
        this.showPopup = showPopup;
        this.alarmOrCall = alarmOrCall;
        this.lastPhoneState = lastPhoneState;
        this.themeId = themeId;
        this.units = units;
    }

    /**
     * All int fields keep their default of 0 here and in the remaining shorter constructors.
     */
    public DetailsModel(String cityName, String lat, String lon,
                        String firstCurrency, String secondCurrency) {
        this.cityName = cityName;
        this.lat = lat;
        this.lon = lon;
        this.firstCurrency = firstCurrency;
        this.secondCurrency = secondCurrency;
    }

    public DetailsModel(String cityName, String lat, String lon) {
        this.cityName = cityName;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * cityName, lat and lon stay null; getCityName shields that case, but getLat and getLon return
     * null directly.
     */
    public DetailsModel(String firstCurrency, String secondCurrency) {
        this.firstCurrency = firstCurrency;
        this.secondCurrency = secondCurrency;
    }

    public String getCityName() {
        // The two-currency constructor leaves cityName null, which reads as no city.
        return cityName == null || cityName.equals(defaultString) ? "" : cityName;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getFirstCurrency() {
        return firstCurrency;
    }

    public String getSecondCurrency() {
        return secondCurrency;
    }

    public int getActivated() {
        return activated;
    }

    public int getSendPopups() {
        return sendPopups;
    }

    public int getShowPopup() {
        return showPopup;
    }

    public int getAlarmOrCall() {
        return alarmOrCall;
    }

    public int getLastPhoneState() {
        return lastPhoneState;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getUnits() {
        return units;
    }

    @Override
    public String toString() {
        // Prints only the fields up to activated; sendPopups, showPopup, alarmOrCall,
        // lastPhoneState, themeId and units are left out.
        return "DetailsModel{" +
                "cityName='" + cityName + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", firstCurrency='" + firstCurrency + '\'' +
                ", secondCurrency='" + secondCurrency + '\'' +
                ", activated=" + activated +
                '}';
    }
}
