/*
 * Builds request signatures. A JSON object, JSON array or TreeMap is flattened into one string of
 * values only: keys are sorted ascending but never written, nested maps, lists and arrays are
 * flattened recursively, booleans become 1 or 0, Double, Float and BigDecimal are rounded to whole
 * numbers, and nulls are dropped. sign and signMap append AppConfig.clientSecret, apply
 * HashUtil.hash, upper-case, hash again and upper-case. Any change to these rules changes the
 * resulting signatures.
 */
package com.mimevan.androidbase.util;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.mimevan.androidbase.base.config.AppConfig;

public class SignUtils {
	/**
	 * 对JSON对象或数组生成签名
	 */
    public static String sign(Object obj) {
        StringBuffer sb = buildSignString(obj);
        sb.append(AppConfig.clientSecret);
        String sign = sb.toString();
        return HashUtil.hash(HashUtil.hash(sign).toUpperCase()).toUpperCase();
    }

    public static StringBuffer buildSignString(Object obj) {
        StringBuffer sb = new StringBuffer();
        try {
            // Any other type of obj produces an empty string.
            if (obj instanceof JSONObject) {
                TreeMap<String, Object> jsonMap = JsonParser.parseJsonObject(obj.toString());
                appendMap(jsonMap, sb);
            } else if (obj instanceof JSONArray) {
                List<TreeMap<String, Object>> jsonMapList = JsonParser.parseJsonArray(obj.toString());
                appendList(jsonMapList, sb);
            }
        } catch (Exception e) {
            // A failure is only logged; whatever text was built so far, possibly none, is still
            // signed.
            Log.e("jsonSIng", e.toString());
        }
        return sb;
    }


//    参数按键升序拼接，末尾拼接secret key后，两次哈希并转大写

    public static String signMap(TreeMap<String, Object> map) {
        // Same double hash as sign, over a map the caller built directly.
        StringBuffer sb = buildSignStringFromMap(map);
        sb.append(AppConfig.clientSecret);
        String sign = sb.toString();
        return HashUtil.hash(HashUtil.hash(sign).toUpperCase()).toUpperCase();
    }

    public static void appendMap(Map<String, Object> map, StringBuffer sb) {
        List<String> list = new ArrayList<String>();
        // Keys are sorted here again because plain Maps reaching this method need not be ordered.
        // Example: {b:true, a:1.6, c:null} appends "2" for a, then "1" for b, giving "21"; c is
        // skipped.
        for (String key : map.keySet()) {
            list.add(key);
        }
        Collections.sort(list);
        for (String key : list) {
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            if (value instanceof Map<?, ?>) {
                appendMap((Map<String, Object>) value, sb);
            } else if (value instanceof List<?>) {
                appendList((List<Object>) value, sb);
            } else if (value.getClass().isArray()) {
                // Arrays must hold objects: the cast to Object[] throws ClassCastException for a
                // primitive array.
                appendArray((Object[]) map.get(key), sb);
            } else if (value instanceof Boolean) {
                int boo = (Boolean) value ? 1 : 0;
                sb.append(boo);
            } else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                // Pattern # drops the fraction with half-even rounding, e.g. 2.5 gives "2" and 3.5
                // gives "4".
                DecimalFormat df = new DecimalFormat("#");
                sb.append(df.format(value));
            } else {
                // Integers, longs and strings go in as their plain text.
                sb.append(String.valueOf(value));
            }
        }
    }

    public static StringBuffer buildSignStringFromMap(TreeMap<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        appendMap(map, sb);
        return sb;
    }

    public static void appendList(List<?> list, StringBuffer sb) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // List order is kept; null items are skipped like null map values.
            if (item == null) {
                continue;
            }
            if (item instanceof Map<?, ?>) {
                appendMap((Map<String, Object>) item, sb);
            } else if (item instanceof List<?>) {
                appendList((List<Object>) item, sb);
            } else if (item.getClass().isArray()) {
                appendArray((Object[]) item, sb);
            } else if (item instanceof Boolean) {
                int boo = (Boolean) item ? 1 : 0;
                sb.append(boo);
            } else if (item instanceof Double || item instanceof Float || item instanceof BigDecimal) {
                DecimalFormat df = new DecimalFormat("#");
                sb.append(df.format(item));
            } else {
                sb.append(item.toString());
            }
        }
    }

    public static void appendArray(Object[] array, StringBuffer sb) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] instanceof Map<?, ?>) {
                appendMap((Map<String, Object>) array[i], sb);
            } else if (array[i] instanceof List<?>) {
                appendList((List<Object>) array[i], sb);
            } else if (array[i] != null && array[i].getClass().isArray()) {
                appendArray((Object[]) array[i], sb);
            } else if (array[i] != null) {
                if (array[i] instanceof Boolean) {
                    int boo = (Boolean) array[i] ? 1 : 0;
                    sb.append(boo);
                } else if (array[i] instanceof Double || array[i] instanceof Float || array[i] instanceof BigDecimal) {
                    DecimalFormat df = new DecimalFormat("#");
                    sb.append(df.format(array[i]));
                } else {
                    sb.append(array[i].toString());
                }
            }
        }
    }
}
