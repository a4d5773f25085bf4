/*
 * Shows or hides the toolbar of the given BaseActivity, and does nothing when that activity
 * currently has no toolbar.
 */
package com.fenvetor.helpush.controllers;

import com.fenvetor.helpush.activity.base.BaseActivity;

public class ActionBarController {

    BaseActivity activity;

    public ActionBarController(BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity.getToolbar() != null) {
            activity.getToolbar().show();
        }
    }

    public void hide() {
        if (activity.getToolbar() != null) {
            activity.getToolbar().hide();
        }
    }

}
