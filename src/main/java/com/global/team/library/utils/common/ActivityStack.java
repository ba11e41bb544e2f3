package com.global.team.library.utils.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every activity of the app from its creation to its destruction, and the ones now started
 * (visible), as the application's lifecycle callbacks report them.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final List<Activity> startedActivities = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
        startedActivities.remove(activity);
    }

    public static synchronized void onStarted(Activity activity) {
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity);
        }
    }

    public static synchronized void onStopped(Activity activity) {
        startedActivities.remove(activity);
    }

    /**
     * The started activities: empty while the app is in the background.
     */
    public static synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(startedActivities);
    }

    public static synchronized List<Activity> getAllActivities() {
        return new ArrayList<Activity>(activities);
    }

    public static void finishAll() {
        for (Activity activity : getAllActivities()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        synchronized (ActivityStack.class) {
            activities.clear();
            startedActivities.clear();
        }
    }

    public static void exitApp() {
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
