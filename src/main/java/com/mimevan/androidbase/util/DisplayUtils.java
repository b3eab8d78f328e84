/*
 * Converts dp to pixels using the app's screen density, cached after first use.
 */
package com.mimevan.androidbase.util;

import android.util.DisplayMetrics;

import com.mimevan.androidbase.base.application.App;

/**
 * 单位的转换
 */
public class DisplayUtils {

    public static DisplayMetrics displayMetrics;// 屏幕信息对象

    public static int dp2px(float dpValue) {
        final float scale = getDensity();

        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    private static float getDensity() {

        if (displayMetrics == null) {
            displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        }
        return displayMetrics.density;
    }
}
