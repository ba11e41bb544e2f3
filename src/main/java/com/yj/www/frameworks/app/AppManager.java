/*
 * Process-wide register of open activities, kept in the order they were added, so the last entry
 * counts as the current one. Each activity must add and remove itself. finishCurrentActivity
 * finishes only the last entry, and finishAll finishes every entry.
 */
package com.yj.www.frameworks.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity栈
 */
public class AppManager {
    private static AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).finish();
        }
    }

    public void finishAll() {
        // Iterates over a copy, because an activity that removes itself while finishing would
        // otherwise change the list during the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
