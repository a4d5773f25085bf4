/*
 * Places fragments in the activity's main container through the support FragmentManager and
 * remembers the tag of the last fragment it placed. put adds on top of what is there and goTo
 * replaces it, neither touching the back stack, while show replaces with slide animations, links
 * the new fragment to a parent as its target and pushes the change onto the back stack. pop and
 * isHome look only at the back stack count, so only show() changes can be undone through them.
 * currFragmentTag is written by put, goTo and show but never by pop.
 */
package com.fenvetor.helpush.managers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.activity.MainActivity;
import com.fenvetor.helpush.constants.RequestCodes;

public class MrFragmentManager {

    private String currFragmentTag;
    private final MainActivity activity;

    public MrFragmentManager(MainActivity activity) {
        this.activity = activity;
    }

    public void put(Fragment fragment){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The tag is read from the fragment itself, so it is whatever tag the fragment already
        // carries; the same value is used as the transaction tag and stored as current.
        final String tag = fragment.getTag();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.main_container, fragment, tag);
        // commit() schedules the transaction rather than running it at once, so currFragmentTag is
        // updated before the fragment is actually attached.
        ft.commit();
        currFragmentTag = tag;
    }

    public void goTo(Fragment fragment){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final String tag = fragment.getTag();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main_container, fragment, tag);
        ft.commit();
        currFragmentTag = tag;
    }

    public void show(Fragment fragment, Fragment parentFragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The fragment can reach parentFragment via getTargetFragment(); THEME_FRAGMENT is the
        // request code it will see.
        fragment.setTargetFragment(parentFragment, RequestCodes.THEME_FRAGMENT);
        final String tag = fragment.getTag();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_1, R.anim.slide_2, R.anim.slide_3, R.anim.slide_4);
        ft.replace(R.id.main_container, fragment, tag);
        // Recording the replacement is what lets pop() undo it; after only put() or goTo() calls
        // the count stays zero and isHome() remains true.
        ft.addToBackStack(tag);
        ft.commit();
        currFragmentTag = tag;
    }

    public String getCurrentFragmentTag(){
        return currFragmentTag;
    }

    public boolean pop(){
        FragmentManager fm = activity.getSupportFragmentManager();
        boolean popped = false;
        if (!isHome()) {
            // popBackStack() is asynchronous and currFragmentTag is not reset here, so
            // getCurrentFragmentTag() still returns the tag of the fragment being popped.
            fm.popBackStack();
            popped = true;
        }
        return popped;
    }

    public boolean isHome(){
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.getBackStackEntryCount() <= 0;
    }
}
