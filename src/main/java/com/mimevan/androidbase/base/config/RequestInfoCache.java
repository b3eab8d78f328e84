/*
 * Loads the API table from assets/api_config.json once, lazily, mapping each key to a RequestInfo
 * and turning each entry's result class name into a Class. The first getInstance() call does the
 * reading, so App must already be created. After that, lookups go through getRequestInfo.
 */
package com.mimevan.androidbase.base.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.entity.RequestInfo;
import com.mimevan.androidbase.util.LogUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * API配置缓存，读取 assets/api_config.json
 */
public class RequestInfoCache {

    private static RequestInfoCache instance;

    private Map<String, RequestInfo> requestInfos = new HashMap<String, RequestInfo>();

    private RequestInfoCache() {
        try {
            Reader reader = new InputStreamReader(App.getInstance().getAssets().open("api_config.json"), "UTF-8");
            // If opening or parsing throws before this assignment, the map keeps its empty initial
            // value and every lookup returns null.
            requestInfos = new Gson().fromJson(reader, new TypeToken<Map<String, RequestInfo>>() {}.getType());
            reader.close();
        } catch (Exception e) {
            LogUtils.error("api_config.json 读取失败 " + e.getMessage());
        }
        for (RequestInfo info : requestInfos.values()) {
            if (info.getResultClass() != null) {
                try {
                    // A class name that cannot be found is logged and leaves resultBoClassz null
                    // for that entry.
                    info.setResultBoClassz(Class.forName(info.getResultClass()));
                } catch (ClassNotFoundException e) {
                    LogUtils.error("resultClass not found " + info.getResultClass());
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized RequestInfoCache getInstance() {
        if (instance == null) {
            instance = new RequestInfoCache();
        }
        return instance;
    }

    /** 未配置的key返回null */
    public RequestInfo getRequestInfo(String key) {
        return requestInfos.get(key);
    }
}
