/*
 * Sorts the device's active connection into none, 2G, 3G, 4G, Wi-Fi or unknown, using
 * ConnectivityManager types and TelephonyManager subtypes, and can turn that result into a small
 * integer. getNetworkTypeCode calls getNetState and translates the enum for callers that need an
 * int.
 */
package com.mimevan.print.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

    public enum NetState {
        NET_NO, // 没有网络
        NET_2G, // 2g网络
        NET_3G, // 3g网络
        NET_4G, // 4g网络
        NET_WIFI, // wifi
        NET_UNKNOWN, // 未知网络
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    public static int getNetworkTypeCode(Context context) {
        // The code stays 0 for a null context and also for NET_NO, which has no branch below; the
        // other states map to 2G=1, 3G=2, 4G=3, Wi-Fi=4 and unknown=5.
        int code = 0;
        if (context != null) {
            NetState type = getNetState(context);
            if (type == NetState.NET_2G) {
                code = 1;
            } else if (type == NetState.NET_3G) {
                code = 2;
            } else if (type == NetState.NET_4G) {
                code = 3;
            } else if (type == NetState.NET_WIFI) {
                code = 4;
            } else if (type == NetState.NET_UNKNOWN) {
                code = 5;
            }
        }
        return code;
    }

    /**
     * 判断2G、3G、WiFi及4G
     *
     * @param context 活动上下文
     * @return NetState枚举
     */
    public static NetState getNetState(Context context) {
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        //NetworkInfo对象为空 则代表没有网络
        if (networkInfo == null || !networkInfo.isAvailable()) {
            // A network that exists but is reported as unavailable is also treated as no
            // connection.
            return NetState.NET_NO;
        }

        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // In the 3G test, && binds tighter than ||, so the last clause is one range term:
            // EHRPD (14) through HSPAP (15) count as 3G. LTE (13) lies outside that range and is
            // checked next. Any other subtype, including unknown or newer ones, gives NET_UNKNOWN.
            int nSubType = networkInfo.getSubtype();
            // 已知2G类型
            if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                return NetState.NET_2G;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType >= TelephonyManager.NETWORK_TYPE_EHRPD
                    && nSubType <= TelephonyManager.NETWORK_TYPE_HSPAP) {
                return NetState.NET_3G;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                // 4G类型
                return NetState.NET_4G;
            } else {
                return NetState.NET_UNKNOWN;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            // wifi状态
            return NetState.NET_WIFI;
        }

        // Connection types that are neither mobile nor Wi-Fi, such as Ethernet or Bluetooth, end
        // here as unknown.
        return NetState.NET_UNKNOWN;
    }
}
