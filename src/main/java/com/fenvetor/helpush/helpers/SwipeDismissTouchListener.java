package com.fenvetor.helpush.helpers;

import android.view.MotionEvent;
import android.view.View;

// PLACEHOLDER: replaced by the issue 4 work
public class SwipeDismissTouchListener implements View.OnTouchListener {
    public interface DismissCallbacks {
        boolean canDismiss(Object token);
        void onDismiss(View view, Object token);
    }
    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) { }
    @Override public boolean onTouch(View v, MotionEvent event) { return false; }
}
