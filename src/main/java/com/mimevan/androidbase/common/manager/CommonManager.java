package com.mimevan.androidbase.common.manager;

import com.mimevan.androidbase.core.manager.ActivityStackManager;

/**
 * 关闭全部Activity，交给 ActivityStackManager
 */
public class CommonManager {

    private static final CommonManager instance = new CommonManager();

    public static CommonManager getInstance() {
        return instance;
    }

    public void finishAllActivities() {
        ActivityStackManager.getInstance().finishAllActivities();
    }
}
