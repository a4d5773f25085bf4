/*
 * Turns touch events on one view into a sideways swipe-to-dismiss gesture. DOWN records the start
 * point and starts a VelocityTracker. MOVE starts the swipe once the finger has moved sideways
 * past the touch slop, and drags the view from then on. UP or CANCEL either animates the view out
 * and calls onDismiss, or animates it back. The velocity tracker is the shared state: a null
 * tracker means no gesture is in progress.
 */
package com.fenvetor.helpush.helpers;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped away sideways. A move past a third of the view's width, or a sideways
 * fling, slides the view out and then calls onDismiss, if canDismiss allows; a shorter move
 * slides it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    /**
     * Passed unchanged to canDismiss and onDismiss, so callers can tell which item was swiped.
     */
    private final Object token;
    private final DismissCallbacks callbacks;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop test, and cleared at every DOWN, UP and CANCEL.
     */
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Ten times the platform's minimum fling speed, so only a quick flick counts as a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 10;
        animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, since the view itself moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Claimed so the following moves come here too.
                return true;
            case MotionEvent.ACTION_MOVE:
                // No tracker means no DOWN reached this listener, so the event is left to others.
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float dx = event.getRawX() - downX;
                // With a slop of 16 px, dx 20 and dy 10 starts a swipe; dx 20 and dy 30 does not,
                // because the move is mostly vertical.
                if (!swiping && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    view.setTranslationX(dx);
                }
                // Returns false until the swipe starts, so the listener claims the event only once
                // it is actually swiping.
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // 1000 makes the velocity pixels per second, the same unit as the minimum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // The tracker goes back to the pool here, on both paths, before the outcome is
                // decided.
                velocityTracker.recycle();
                velocityTracker = null;
                // A view 300 px wide must move more than 100 px.
                boolean far = Math.abs(deltaX) > view.getWidth() / 3f;
                // A fling counts only when it goes the same way as the drag: the product is
                // positive when both have the same sign.
                boolean fling = Math.abs(velocityX) >= minFlingVelocity && velocityX * deltaX > 0;
                // CANCEL always snaps back, and so does an UP where canDismiss refuses.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && swiping && (far || fling)
                        && callbacks.canDismiss(token)) {
                    // Slides out a full width in the drag's direction while fading; onDismiss runs
                    // only after the animation ends.
                    view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth())
                            .alpha(0).setDuration(animationTime).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.onDismiss(view, token);
                                }
                            });
                } else {
                    // Undoes the drag offset and any fade.
                    view.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                swiping = false;
                return true;
        }
        return false;
    }
}
