/*
 * Wraps a list of activity texts that the caller sets. The list is null until setActivityList is
 * called, and the caller's list is kept, not copied.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * The store details page's row of the store's activities.
 */
public class StoreActivityItem implements Serializable {
    private java.util.ArrayList<String> activityList;

    public java.util.ArrayList<String> getActivityList() {
        return activityList;
    }

    public void setActivityList(java.util.ArrayList<String> activityList) {
        this.activityList = activityList;
    }
}
