/*
 * Request codes for activity results; THEME_FRAGMENT is matched in
 * SettingsFragment.onActivityResult.
 */
package com.fenvetor.helpush.constants;

public class RequestCodes {

    public final static int THEME_FRAGMENT = 999;

    public final static int PUSH_INTENT = 888;

}
