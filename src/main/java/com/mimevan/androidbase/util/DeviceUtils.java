/*
 * Reads device facts: the Android release string and the telephony device id.
 */
package com.mimevan.androidbase.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    private DeviceUtils() {

    }

    /**
     * 获取android系统版本
     *
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取android设备唯一id
     */
    public static String getDeviceId(Context context) {

        String deviceId = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any failure, including a missing READ_PHONE_STATE permission or no telephony service, is
        // swallowed; null and empty ids both end as an empty string.
        try{
            // Requires Permission: READ_PHONE_STATE
            deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;
        }catch (Exception e){}

        return "";
    }

}
