/*
 * Sends POST requests through one shared loopj AsyncHttpClient and adds device and user fields to
 * each call's parameters. getClient builds the client on first use. post logs the request, appends
 * the common fields and queues it with a JsonCallback. JsonCallback passes a JSON object success
 * to onJsonSuccess and sends JSON-bodied failures into the string-bodied onFailure.
 */
package com.mimevan.androidbase.base.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.util.DeviceUtils;
import com.mimevan.androidbase.util.PreferenceUtil;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * 网络辅助类
 */
public class AsyncHttpHelper {

    /**
     * Stays null until the first getClient call, then is reused by every post.
     */
    private static AsyncHttpClient client = null;

    private AsyncHttpHelper() {
    }


    /**
     * 获取默认的AsyncHttpClient
     */
    public static AsyncHttpClient getClient() {
        if (client == null) {
            synchronized (AsyncHttpHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (client == null) {
                    client = new AsyncHttpClient();
                    // 重连次数和超时时间
                    client.setMaxRetriesAndTimeout(0, 1500);
                    client.setTimeout(150000);
                }
            }
        }

        return client;
    }

    public static void post(String apiUrl, RequestParams params, AsyncHttpHelper.JsonCallback callback) {
        Log.d("AsyncHttpHelper", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d("AsyncHttpHelper", ">> url   ->" + apiUrl);
        // This is logged before the common fields below are added, so the log shows only the
        // caller's own parameters.
        Log.d("AsyncHttpHelper", ">> params->" + params.toString());

        // These are added to the caller's RequestParams object itself. They are the same fields
        // that RequestManager.prepareParams adds.
        params.put("deviceUuid", DeviceUtils.getDeviceId(App.getInstance()));
        params.put("platform", AppConfig.platform);
        params.put("platformVersion", DeviceUtils.getOsVersion());
        // userId is sent only when one is stored in preferences. Without one, no userId field is
        // added at all.
        if (PreferenceUtil.getString("userId", null) != null) {
            params.put("userId", PreferenceUtil.getString("userId", null));
        }
        getClient().post(apiUrl, params, callback);
    }

    public static abstract class JsonCallback extends JsonHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObj) {
            // Only the JSONObject success overload is routed here, and the subclass receives the
            // parsed body without the status or headers.
            this.onJsonSuccess(jsonObj);

        }

        public abstract void onJsonSuccess(JSONObject jsonObj);

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A JSON error body is turned into its string form, or null when there was none, so a
            // subclass can handle failures in the single onFailure(String) override.
            onFailure(statusCode, headers, errorResponse != null ? errorResponse.toString() : null, throwable);
        }

    }
}
