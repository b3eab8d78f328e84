package com.mimevan.androidbase.common.helper;

import com.mimevan.androidbase.core.manager.ActivityStackManager;

/**
 * 会话结束时关闭全部Activity，交给 ActivityStackManager
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void finishAllActivity() {
        ActivityStackManager.getInstance().finishAllActivities();
    }
}
