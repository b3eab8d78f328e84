/*
 * Reads the app's version name from the package manager; any failure gives an empty string.
 */
package com.mimevan.androidbase.util;

import com.mimevan.androidbase.base.application.App;

public class AppInfoUtils {

    /** 当前版本名称 */
    public static String getVersionName() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
