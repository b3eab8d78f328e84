/*
 * Static helpers that let the web bridge control the device and read its state. The control
 * helpers restart or relaunch the app, reload the page, shut down, open a URL, hide or finish the
 * activity, and show a toast. The info helpers return JSON strings: getNetwork also pushes a
 * NETWORK_CHANGE event to the page, getMobile describes the device, and getSystemInfo combines IP,
 * free and total memory, MAC address and mount points. Most failures are caught and logged,
 * leaving empty or default values.
 */
package com.mimevan.print.service.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.print.activity.WebMainActivity;
import com.mimevan.print.util.NetUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemService {

  private static final String TAG = "SystemService";

  /**
   * @Title: restartApp
   * @Description: 重启APP
   */
  public static void restartApp() {
    Log.i(TAG, "restartApp: 重启APP");
    WebMainActivity.restartActivity();
  }

  /**
   * @Title: clearCache
   * @Description: 清除缓存
   */
  public static void clearCache(Context context) {
    // Relaunches the package's launcher activity with CLEAR_TOP, dropping the activities above it.
    // This method itself removes no files.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * @Title: reloadIndex
   * @Description: 重新加载首页
   */
  public static void reloadIndex(WebView wv) {
    wv.reload();
  }

  /**
   * @Title: shutDown
   * @Description: 关机
   */
  public static void shutDown() {
    try {
      // Reaches hidden framework classes by reflection. It fetches the "power" binder from
      // ServiceManager, wraps it as IPowerManager, then invokes shutdown(false, true). Any
      // failure, such as a missing method or a denied permission, is only logged.
      Object powerBinder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "power");
      Object powerManager = Class.forName("android.os.IPowerManager$Stub").getMethod("asInterface", IBinder.class).invoke(null, powerBinder);
      powerManager.getClass().getMethod("shutdown", boolean.class, boolean.class).invoke(powerManager, false, true);
    } catch (Exception e) {
      Log.e(TAG, e.toString(), e);
    }
  }

  /**
   * @param url
   * @Return: boolean
   * @Title: goUrl
   * @Description: 根据链接地址跳转到浏览器
   */
  public static boolean goUrl(String url, Activity activity) {
    // Opens the URL with whatever app handles ACTION_VIEW for it. true is returned only when
    // startActivity does not throw.
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    activity.startActivity(intent);
    return true;
  }

  /**
   * @Return: void
   * @Title: hideQuit
   * @Description: 隐藏到后台
   */
  public static void hideQuit(Activity activity) {
    // Passing true lets the task move back even when this activity is not its root.
    activity.moveTaskToBack(true);
  }


  /**
   * @Return: void
   * @Title: quit
   * @Description: 退出
   */
  public static void quit(Activity activity) {
    activity.finish();
  }


  /**
   * @param msg
   * @Return: void
   * @Title: toast
   * @Description:气泡提示
   */
  public static void toast(String msg, Activity activity) {
    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
  }


  /**
   * 获取网络信息
   *
   * @param context
   * @return 网络类型
   */
  public static String getNetwork(Context context) {
    // Maps the network code as follows: 1 is 2G, 2 is 3G, 3 is 4G and 4 is WIFI. Code 0 and any
    // other value give available false with an empty type, for example
    // {"available":false,"type":""}.
    String res = "";
    String msg = "";
    boolean available = false;
    JSONObject network = new JSONObject();
    switch (NetUtils.getNetworkTypeCode(context)) {
      case 1:
        msg = "2G";
        available = true;
        break;
      case 2:
        msg = "3G";
        available = true;
        break;
      case 3:
        msg = "4G";
        available = true;
        break;
      case 4:
        msg = "WIFI";
        available = true;
        break;
      case 0:
        available = false;
        break;
      default:
        available = false;
        break;
    }

    try {
      network.put("available", available);
      network.put("type", msg);
      // The return value is the bare network object; only the pushed event wraps it in event and
      // data.
      res = network.toString();
      JSONObject responseNetworkObj = new JSONObject();
      responseNetworkObj.put("event", "NETWORK_CHANGE");
      responseNetworkObj.put("data", network);
      String data = "javascript: onTsEvent(" + JSONObject.quote(responseNetworkObj.toString()) + ")";
      WebMainActivity.jsInterface.callJs(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return res;
  }

  /**
   * @return 手机号，获取失败时为空
   */
  public static String getPhoneNum(Context context) {
    String res = "";
    try {
      // Any exception thrown while reading the number yields an empty string.
      res = NetworkUtils.getPhoneNumber(context);
    } catch (Exception e) {
      res = "";
    }
    return res;
  }

  public static String getTotalRam(Context context) {
    //系统内存信息文件
    String path = "/proc/meminfo";
    String firstLine = null;
    int totalRam = 0;
    try {
      FileReader fileReader = new FileReader(path);
      BufferedReader br = new BufferedReader(fileReader, 8192);
      // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so splitting on
      // whitespace puts the number at index 1. Any failure leaves firstLine null and the result
      // "0GB".
      firstLine = br.readLine().split("\\s+")[1];
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (firstLine != null) {
      //kB 转换为 GB，向上取整
      totalRam = (int) Math.ceil((new Float(Float.valueOf(firstLine)
          / (1024 * 1024)).doubleValue()));
    }
    return totalRam + "GB";
  }

  /**
   * 获取当前可用内存，单位为MB
   */
  private static long getAvailMemory(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(mi);
    System.out.println("可用内存---->>>" + (mi.availMem / (1024 * 1024)));
    // Integer division truncates to whole MB. For example, 1,500,000,000 bytes divided by
    // 1,048,576 gives 1430.
    return mi.availMem / (1024 * 1024);
  }

  private static String getWifiIpAddress(Context context) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    int ipAddress = wifiInfo.getIpAddress();
    // getIpAddress packs IPv4 with the first octet in the lowest byte, so masking from low to high
    // prints the octets in dotted order. For example, 0x0101A8C0 gives 192.168.1.1.
    return String.format("%d.%d.%d.%d",
        (ipAddress & 0xff),
        (ipAddress >> 8 & 0xff),
        (ipAddress >> 16 & 0xff),
        (ipAddress >> 24 & 0xff));
  }

  public static String getMobile(Context context) {
    String res = "";
    String model = Build.MODEL;
    // Build.VERSION.SDK is the API level as a string, so "OS" holds a number such as "23".
    String androidOsVersion = Build.VERSION.SDK;
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);

    try {
      JSONObject mobObj = new JSONObject();
      mobObj.put("type", model);
      mobObj.put("OS", androidOsVersion);
      mobObj.put("deviceId", androidId);
      res = mobObj.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * 获取 wlan0 的 mac 地址
   */
  public static String getMacAddress() {
    try {
      // Only the interface named wlan0, matched case-insensitively, is read. If it exists without
      // a hardware address, the result is "". If it is absent or an exception occurs, the fixed
      // fallback below is returned.
      List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface nif : all) {
        if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

        byte[] macBytes = nif.getHardwareAddress();
        if (macBytes == null) {
          return "";
        }

        StringBuilder mac = new StringBuilder();
        for (byte b : macBytes) {
          // Each byte is written as two uppercase hex digits plus a colon, and the trailing colon
          // is removed afterwards, giving a string such as "AA:BB:CC:DD:EE:FF".
          mac.append(String.format("%02X:", b));
        }

        if (mac.length() > 0) {
          mac.deleteCharAt(mac.length() - 1);
        }
        return mac.toString();
      }
    } catch (Exception ex) {
    }
    return "02:00:00:00:00:00";
  }

  /**
   * @return u-path
   * @Description 获取u盘路径
   */

  public static String getExternalStorageDirectory() {

    String result = new String();
    try {
      Runtime runtime = Runtime.getRuntime();
      // Reads the output of the mount command line by line. Lines containing "secure" or "asec"
      // are skipped. Of the rest, lines containing "fat" or "fuse" contribute the second
      // space-separated column, the mount point, followed by "\n". For example, "/dev/x /mnt/usb
      // vfat rw 0 0" adds "/mnt/usb\n". The result is empty when nothing matches or reading fails.
      Process proc = runtime.exec("mount");
      InputStream is = proc.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      String line;

      BufferedReader br = new BufferedReader(isr);
      while ((line = br.readLine()) != null) {

        if (line.contains("secure"))
          continue;
        if (line.contains("asec"))
          continue;

        if (line.contains("fat")) {
          String[] columns = line.split(" ");
          if (columns != null && columns.length > 1) {
            result = result.concat(columns[1] + "\n");
          }
        } else if (line.contains("fuse")) {
          String[] columns = line.split(" ");
          if (columns != null && columns.length > 1) {
            result = result.concat(columns[1] + "\n");
          }
        }

      }
      br.close();
      proc.destroy();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Combines the helper results into one JSON string. A JSONException partway through leaves the
   * later keys out, while each helper handles its own errors.
   */
  public static String getSystemInfo(Context context) {

    JSONObject objMot = new JSONObject();

    try {
      objMot.put("ip", getWifiIpAddress(context));
      objMot.put("availRam", getAvailMemory(context) + "MB");
      objMot.put("totalRam", getTotalRam(context));

      objMot.put("mac", getMacAddress());
      objMot.put("u-path", getExternalStorageDirectory());

    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.i("system",objMot.toString());

    return objMot.toString();
  }

}
