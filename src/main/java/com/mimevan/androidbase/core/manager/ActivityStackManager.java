/*
 * Tracks live activities in the order they were added, without duplicates, so that all of them can
 * be finished together.
 */
package com.mimevan.androidbase.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活Activity的栈
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Created on first use; synchronized so that only one instance is ever made.
     */
    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** finishIt 为 true 时同时关闭该Activity */
    public void removeActivity(Activity activity, boolean finishIt) {
        activities.remove(activity);
        if (finishIt) {
            activity.finish();
        }
    }

    public void finishAllActivities() {
        // finish() 会回调 removeActivity，所以遍历副本
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Empties the list, whatever the finish calls did or did not remove.
        activities.clear();
    }
}
