package com.mimevan.androidbase.core.tint;

import android.app.Activity;

/**
 * 同 core.manager.StatusBarTintManager
 */
public class StatusBarTintManager extends com.mimevan.androidbase.core.manager.StatusBarTintManager {
    public StatusBarTintManager(Activity activity) {
        super(activity);
    }
}
