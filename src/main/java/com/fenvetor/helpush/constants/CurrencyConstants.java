/*
 * Lists the supported currency codes and the preference keys under which SettingsFragment stores
 * the two selected spinner positions.
 */
package com.fenvetor.helpush.constants;

public class CurrencyConstants {

    public final static String[] ALL_CURRENCIES = {"USD", "EUR", "AUD", "BRL", "CAD",
            "CNY", "GBP", "HKD", "INR", "JPY", "BYN", "RUB", "UAH","PLN"};

    public final static String CURR_POS_1 = "CURR_POS_1";

    public final static String CURR_POS_2 = "CURR_POS_2";

}
