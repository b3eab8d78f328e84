/*
 * Reads and writes strings in one private preferences file named app_preferences. The overloads
 * without a Context use the App instance, so they need the application to exist.
 */
package com.mimevan.androidbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimevan.androidbase.base.application.App;

/**
 * 应用的SharedPreferences，不带Context的方法使用App
 */
public class PreferenceUtil {

    private static final String NAME = "app_preferences";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context gives the same file whichever context is passed
        // in.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static String getString(String key, String def) {
        return getString(App.getInstance(), key, def);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        prefs(App.getInstance()).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
