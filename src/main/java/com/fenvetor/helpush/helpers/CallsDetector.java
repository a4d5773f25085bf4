/*
 * Turns the telephony state stream into call events: incoming started, outgoing started, incoming
 * ended, outgoing ended and missed. Each state change is compared with the last state stored in
 * the details row and written back through DBHelper, so the comparison carries over to new
 * listener instances. Subclasses supply the five callbacks. DBHelper must be initialised before an
 * instance is created, because the field initialiser reads the stored state.
 */
package com.fenvetor.helpush.helpers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public abstract class CallsDetector extends PhoneStateListener {

    int lastState = DBHelper.getInstance().getDetails().getLastPhoneState();
    boolean isIncoming;


    public void setCurrentState(int lastState) {
        this.lastState = lastState;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        super.onCallStateChanged(state, incomingNumber);
        lastState = DBHelper.getInstance().getDetails().getLastPhoneState();

        // Repeated reports of the same state are ignored. RINGING, OFFHOOK, IDLE gives
        // onIncomingCallStarted then onIncomingCallEnded. RINGING, IDLE gives onMissedCall. IDLE,
        // OFFHOOK, IDLE gives onOutgoingCallStarted then onOutgoingCallEnded.
        if (lastState != state) {
            DBHelper.getInstance().setLastPhoneState(state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    isIncoming = true;
                    onIncomingCallStarted();
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        isIncoming = false;
                        onOutgoingCallStarted();
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //Ring but no pickup-  a miss
                        onMissedCall();
                    } else {
                        // isIncoming lives only in this object, unlike lastState, so the end of a
                        // call is classed by whichever start this same listener saw.
                        if (isIncoming) {
                            onIncomingCallEnded();
                        } else {
                            onOutgoingCallEnded();
                        }
                    }
                    break;
                }
            }
        }
    }

    protected abstract void onIncomingCallStarted();

    protected abstract void onOutgoingCallStarted();

    protected abstract void onIncomingCallEnded();

    protected abstract void onOutgoingCallEnded();

    protected abstract void onMissedCall();

}
