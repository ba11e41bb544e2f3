/*
 * Offers instance-style access to ActivityStack's static methods. The single instance is created
 * when the class loads and holds no state, so all screens share ActivityStack's list.
 */
package com.valvato.wzhouhui.manager;

import android.app.Activity;

import com.valvato.wzhouhui.logic.util.ActivityStack;

/**
 * The app's list of open screens, {@link ActivityStack}, reached through one instance.
 */
public class ActivityRegistry {

    private static final ActivityRegistry instance = new ActivityRegistry();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        ActivityStack.addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        ActivityStack.removeActivity(activity);
    }

    public void finishAll() {
        ActivityStack.finishAll();
    }
}
