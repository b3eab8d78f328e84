/*
 * Wraps android.util.Log under one tag and prints only when the run mode is not production.
 */
package com.mimevan.androidbase.util;

import android.util.Log;

import com.mimevan.androidbase.base.config.RunConstant;

/**
 * 日志专门输出类
 *
 */
public class LogUtils {

	// 修改LOG_TAG修改输出Log的标签
	private static String LOG_TAG = "qiya";
	/**
	 * Evaluated once when the class loads; being public, it can also be switched at runtime.
	 */
	public static boolean isDebug = RunConstant.runModel != RunConstant.RunModel.PRO; // 正式环境不输出

    public static void debug(String content) {
        // Null content is skipped in every level.
        if (isDebug && (content != null)) {
            Log.d(LOG_TAG, content);
        }
    }

    public static void error(String content) {
        if (isDebug && (content != null)) {
            Log.e(LOG_TAG, content);
        }
    }

    public static void info(String content) {
        if (isDebug && (content != null)) {
            Log.i(LOG_TAG, content);
        }
    }

}
