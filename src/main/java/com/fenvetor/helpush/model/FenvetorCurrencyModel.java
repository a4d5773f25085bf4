package com.fenvetor.helpush.model;

/**
 * Reply of the backend's currency call: the rate of the pair as a plain number string.
 */
public class FenvetorCurrencyModel {

    private String value;

    public String getValue() {
        return value;
    }
}
