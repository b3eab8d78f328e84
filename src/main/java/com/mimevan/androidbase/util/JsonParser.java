/*
 * Turns JSON text into nested TreeMaps and Lists, so keys come out sorted. parseJsonObject walks
 * each key: strings and plain values are kept, JSON null becomes a Java null, nested objects
 * recurse into parseJsonObject, and non-empty arrays go to parseJsonArray or parseJsonStringArray
 * depending on their first element. Nested values are handed on by turning them back into text and
 * parsing again. Errors are logged and rethrown.
 */
package com.mimevan.androidbase.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json工具类
 *
 */
public class JsonParser {

    public static List<TreeMap<String, Object>> parseJsonArray(String json)throws Exception {
        List<TreeMap<String, Object>> datalist = new ArrayList<TreeMap<String, Object>>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString gives the element's JSON text, which parseJsonObject parses again; an
                // element that is not an object makes that parse throw.
                TreeMap<String, Object> data = parseJsonObject(jsonArray.getString(i));
                datalist.add(data);
            }
            return datalist;
        } catch (Exception e) {
            // Logged and rethrown, so one bad element fails the whole array.
            LogUtils.error(e.getMessage());
            throw e;
        }
    }
    
    public static TreeMap<String, Object> parseJsonObject(String json)throws Exception {
        TreeMap<String, Object> data = new TreeMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> itr = jsonObject.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                Object obj = jsonObject.get(key);
                if (obj instanceof String) {
                    data.put(key, obj);
                } else if (obj instanceof JSONArray) {
                    JSONArray jsonarr = (JSONArray) obj;
                    if (jsonarr != null && jsonarr.length() > 0) {
                        // Only the first element decides the array kind. If it is an object, every
                        // element must be an object; otherwise every element is read as text.
                        if (!(jsonarr.get(0) instanceof JSONObject)) {
                            data.put(key, parseJsonStringArray(obj.toString()));
                        } else {
                            data.put(key, parseJsonArray(obj.toString()));
                        }
                    } else {
                        // An empty array becomes an empty list, never null.
                        data.put(key, new ArrayList<TreeMap<String, Object>>());
                    }
                } else if (obj instanceof JSONObject) {
                    data.put(key, parseJsonObject(jsonObject.get(key).toString()));
                } else {
                    // Numbers and booleans stay as the parsed objects; a JSON null, whose text is
                    // null, is stored as a Java null value under its key.
                    if(obj!=null && "null".equals(obj.toString().toLowerCase())) {
                        data.put(key, null);
                    }else{
                        data.put(key, obj);
                    }
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static List<Object> parseJsonStringArray(String json)throws Exception{
        List<Object> datalist = new ArrayList<Object>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is stored as its string form, e.g. [1,true] gives "1" and "true".
                datalist.add(jsonArray.getString(i));
            }
            return datalist;
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
            throw e;
        }
    }
}
