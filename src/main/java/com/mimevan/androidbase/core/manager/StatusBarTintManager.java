/*
 * Colors an activity's status and navigation bars from color resources, only on API 21 and later
 * and only while tinting for that bar is enabled. The window's original colors are saved at
 * construction and put back when tinting is turned off.
 */
package com.mimevan.androidbase.core.manager;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * 状态栏、导航栏着色
 */
public class StatusBarTintManager {

    private final Window window;
    private int statusBarColor;
    private int navigationBarColor;
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;

    public StatusBarTintManager(Activity activity) {
        window = activity.getWindow();
        // The window's bar color getters exist only from API 21, so on earlier versions the saved
        // colors stay 0.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarColor = window.getStatusBarColor();
            navigationBarColor = window.getNavigationBarColor();
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (!enabled && Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
        if (!enabled && Build.VERSION.SDK_INT >= 21) {
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    /** 状态栏和导航栏同色 */
    public void setTintResource(int res) {
        setStatusBarTintResource(res);
        // The navigation bar is colored only when its own flag is on, independently of the status
        // bar flag.
        if (navigationBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
            window.setNavigationBarColor(window.getContext().getResources().getColor(res));
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(window.getContext().getResources().getColor(res));
        }
    }
}
