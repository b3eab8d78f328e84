/*
 * Static helpers for connectivity, phone number and length checks, the device's line number, and
 * image display options.
 */
package com.mimevan.androidbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** 11位大陆手机号 */
    public static boolean isValidPhone(String phone) {
        // The pattern must match the whole string, a 1 followed by ten digits: 12345678901 passes,
        // while a leading +86 or a twelfth digit fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 长度在 [min, max] 之内 */
    public static boolean isLengthInRange(String s, int min, int max) {
        // Both bounds are inclusive, and null fails.
        return s != null && s.length() >= min && s.length() <= max;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /** 图片加载参数，defaultRes 为 -1 时不显示占位图 */
    public static DisplayImageOptions displayOptions(int defaultRes, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk);
        // A value of -1 skips all three placeholders; any other value is used for loading, for an
        // empty URI and for failure.
        if (defaultRes != -1) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        return builder.build();
    }
}
