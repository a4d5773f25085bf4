/*
 * Collects intent action strings: the system phone-state broadcast, the desk clock's alarm alert,
 * dismiss, snooze and done broadcasts, and two actions in the app's own namespace for pushes and
 * popups.
 */
package com.fenvetor.helpush.constants;

public class IntentActions {

    public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";

    public static final String ALARM_ALERT = "com.android.deskclock.ALARM_ALERT";

    public static final String ALARM_DISMISS = "com.android.deskclock.ALARM_DISMISS";

    public static final String ALARM_SNOOZE = "com.android.deskclock.ALARM_SNOOZE";

    public static final String ALARM_DONE = "com.android.deskclock.ALARM_DONE";

    public static final String HELPUSH = "com.fenvetor.helpush.HELPUSH";

    public static final String SHOW_POPUP = "com.fenvetor.helpush.SHOW_POPUP";

}
