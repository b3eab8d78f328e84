/*
 * Sends Volley requests described by named API configs and delivers parsed results to a
 * BaseRequester. requestByConfigKey looks up the RequestInfo and picks a ResultConverter.
 * sendRequest then merges common parameters and fills {placeholders} in the URL. It builds a
 * CacheableRequest for GET or a JsonParamsRequest for POST, PUT and DELETE, tags it by caller
 * class and request id, and queues it. RequestTracker marks the call pending until SuccessListener
 * or RequestErrorListener clears it, which is what isRequesting reports. SuccessListener checks
 * the JSON envelope's code, optional sign and data before converting. The three public static
 * factories build the converters.
 */
package com.mimevan.androidbase.base.network;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.base.config.RequestInfoCache;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.entity.RequestInfo;
import com.mimevan.androidbase.base.exception.RequestErrorException;
import com.mimevan.androidbase.core.request.BaseRequester;
import com.mimevan.androidbase.core.request.ResultConverter;
import com.mimevan.androidbase.util.DeviceUtils;
import com.mimevan.androidbase.util.JsonParser;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.SignUtils;
import com.mimevan.androidbase.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestManager {

    private RequestTracker requestTracker;
    private RequestQueue requestQueue;

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RequestManager instance = null;

    private RequestManager() {
        requestTracker = RequestTracker.getInstance();
        // One Volley queue is built from the application instance and shared by every request sent
        // through this manager.
        requestQueue = RequestQueueFactory.createRequestQueue(App.getInstance());
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /** 创建请求TAG */
    private String buildRequestTag(BaseRequester operator, int requestId) {
        // The tag is the caller's class name plus the id; for example, a requester of class
        // a.b.Foo with id 3 gives "a.b.Foo#3". With no caller the App class name is used. Two
        // instances of one class using the same id share a tag.
        if (operator != null) {
            return operator.getClass().getName() + "#" + requestId;
        } else {
            return App.getInstance().getClass().getName() + "#" + requestId;
        }
    }

    /**
     * 根据APIS配置的KEY调用API接口
     *
     * @param operator
     *            数据请求操作对象（该参数正在用于request管理上）
     * @param requestId
     *            数据请求ID
     * @param key
     *            在APIS配置文件中的KEY
     * @param params
     *            自定义参数列表(请依据情况自行填写包含的参数)
     * @param converter
     *            结果集转换器
     */
    public void requestByConfigKey(BaseRequester operator, int requestId, String key,
                                   TreeMap params, ResultConverter converter) {
        RequestInfo requestInfo = RequestInfoCache.getInstance().getRequestInfo(key);
        // For an unknown key the caller, if there is one, gets a failure and nothing is sent.
        if (requestInfo==null){
            LogUtils.error("Request Config Key == "+key+" Not find Config info");
            if (operator!=null){
                operator.onResponsFailed(requestId, HttpErrorInfo.getSimpleErrorInfo("配置信息错误，请检查"));
            }
            return;
        }

        // A caller-supplied converter is kept as it is; only a null converter is chosen from the
        // config.
        converter = resolveConverter(requestInfo, converter);

        sendRequest(operator, requestId, requestInfo, params, converter);
    }

    /**
     * 判断该请求是否执行(判断请求的ID)
     */
    public boolean isRequesting(BaseRequester operator, int requestId) {
        // Tracking uses the same caller and id pair that sendRequest registers and the listeners
        // remove.
        return requestTracker.isPending(operator, requestId);
    }

    /**
     * 发起请求网络请求
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sendRequest(BaseRequester operator, int requestId,
                             RequestInfo requestInfo, TreeMap params, ResultConverter converter) {

        try {
            // A RequestErrorException from this step becomes a failure callback, and nothing is
            // queued or tracked.
            params = prepareParams(requestInfo, params);
            // This must run after prepareParams. It fills URL placeholders from the merged map and
            // removes the used keys so they are not also sent as fields.
            replaceUrlParams(requestInfo, params);
        } catch (RequestErrorException e) {
            if (operator != null){
                operator.onResponsFailed(requestId, HttpErrorInfo.getSimpleErrorInfo(e.getMessage()));
            }
            return;
        }

        // Both listeners keep the same caller and id so they can clear the pending entry and call
        // back.
        SuccessListener listener = new SuccessListener(requestInfo, requestId, converter, operator);
        RequestErrorListener errorListener = new RequestErrorListener(requestId, operator);

        Request<?> request = null;
        if ("GET".equals(requestInfo.getRequestType())) {
            // For GET, all remaining parameters go into the query string built by buildGetUrl.
            String url = buildGetUrl(requestInfo.getRequestURL(), params);
            request = new CacheableRequest(Request.Method.GET, url, listener, errorListener,requestInfo,params);
        } else if ("POST".equals(requestInfo.getRequestType()) || "PUT".equals(requestInfo.getRequestType()) || "DELETE".equals(requestInfo.getRequestType())) {
            // Maps the config's type string to the matching Volley method constant.
            int method = "POST".equals(requestInfo.getRequestType()) ? Request.Method.POST : ("PUT".equals(requestInfo.getRequestType()) ? Request.Method.PUT : ("DELETE".equals(requestInfo.getRequestType()) ? Request.Method.DELETE : Request.Method.POST));
            request = new JsonParamsRequest(method, requestInfo.getRequestURL(), listener, errorListener,requestInfo,params);
        } else if ("POST_PING".equals(requestInfo.getRequestType())) {
            // POST_PING 类型不创建请求
        }
        // POST_PING or any unrecognised type leaves request null. Nothing is queued or tracked,
        // and the caller gets no callback.
        if (request == null) {
            return;
        }

        request.setTag(buildRequestTag(operator, requestId));
        // Volley's own caching follows the same config flag that CacheableRequest uses for its key
        // and lifetimes.
        request.setShouldCache(requestInfo.isNeedCache());
        // The config timeout is in seconds, and 0 falls back to 60 s. Retries are set to 0, so a
        // config of 15 gives a single 15000 ms attempt.
        if (requestInfo.getNetConnectionTime()==0) {
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));//设置连接超时时间
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(requestInfo.getNetConnectionTime()*1000, 0, 1));//设置连接超时时间
        }

        requestQueue.add(request);

        // The request is marked pending after it is queued; the listeners clear the mark when a
        // response or error arrives.
        requestTracker.addPending(operator, requestId);
        LogUtils.debug("-->NetWork URL " + request.getUrl());
    }

    private ResultConverter resolveConverter(RequestInfo requestInfo, ResultConverter converter){
        if (converter==null){
            // With a result class, Gson parses the data, as a list when isListResult is set.
            // Without one, JsonParser turns it into maps and lists.
            if (requestInfo.getResultBoClassz()!=null){
                if (requestInfo.isListResult()){
                    converter = listConverter(requestInfo.getResultBoClassz());
                } else {
                    converter = objectConverter(requestInfo.getResultBoClassz());
                }
            } else {
                converter = jsonConverter();
            }
        }
        return converter;
    }

    public void cancelRequest(BaseRequester operator, int requestId) {
        if (requestQueue != null) {
            final String tag = buildRequestTag(operator, requestId);
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches by tag only, so every queued request with this caller class and id
                    // is cancelled.
                    return request.getTag()!=null && request.getTag().equals(tag);
                }
            });
        }

    }

    /**
     * 组装请求参数，需要时加入公共参数
     *
     * @param params query 参数
     * @return 组装后的参数
     */
    private TreeMap prepareParams(RequestInfo requestInfo, Map params)  throws RequestErrorException {
        // A fresh TreeMap keeps keys sorted, which fixes the order of the GET query string.
        TreeMap tParams = new TreeMap();
        // When common fields are enabled they are put into the caller's own map. A null map is
        // replaced so the fields are still sent.
        if (requestInfo.isAddNormParam()){
            if (params == null) {
                params = new TreeMap();
            }
            params.put("deviceUuid", DeviceUtils.getDeviceId(App.getInstance()));
            params.put("platform", AppConfig.platform);
            params.put("platformVersion", DeviceUtils.getOsVersion());
            if (PreferenceUtil.getString("userId", null) != null) {
                params.put("userId", PreferenceUtil.getString("userId", null));
            }
        }

        if (params != null && !params.isEmpty()) {
            for (Iterator iterator = params.keySet().iterator(); iterator
                    .hasNext();) {
                String key = (String) iterator.next();
                tParams.put(key, params.get(key));
            }
        }

        return tParams;
    }


    private void replaceUrlParams(RequestInfo requestInfo, TreeMap params) throws RequestErrorException {
        if (requestInfo.getUrl()!=null) {
            // Only URLs containing a brace are rewritten. For example, "user/{id}/orders" with
            // params {id="42"} gives the dynamic URL "user/42/orders", and id is removed from
            // params.
            if (requestInfo.getUrl().indexOf("{")>=0){
                String[] urlItems = requestInfo.getUrl().split("/");
                for (int i=0;i<urlItems.length;i++){
                    String item = urlItems[i];
                    // Only whole path segments starting with a brace are placeholders, and only
                    // String values fill them. An Integer id leaves the segment unchanged and
                    // leads to the exception below.
                    if (item.startsWith("{")){
                        String key = item.replace("{","").replace("}","");
                        if (params.containsKey(key)){
                            Object vl = params.get(key);
                            if (vl instanceof String){
                                urlItems[i] = (String)vl;
                                params.remove(key);
                            }
                        }
                    }
                }
                StringBuffer dynamicURL = new StringBuffer();
                for (int i=0;i<urlItems.length;i++){
                    dynamicURL.append(urlItems[i]);
                    dynamicURL.append("/");
                }
                // Drops the slash appended after the last segment.
                dynamicURL.deleteCharAt(dynamicURL.length()-1);
                requestInfo.setDynamicURL(dynamicURL.toString());

                // Any placeholder left unfilled makes the whole request fail before it is queued.
                if (requestInfo.getDynamicURL().indexOf("{")>=0){
                    LogUtils.error(requestInfo.getDynamicURL());
                    throw new RequestErrorException("请在参数Param中配置URL中的参数");
                }
            }
        }


    }

    /**
     * 组装GET请求时的url
     */
    public static String buildGetUrl(String url, Map params) {
        // An empty URL gives null, which sendRequest passes on as the GET request's URL.
        if (TextUtils.isEmpty(url)) {
            LogUtils.error("request URL is Null");
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(url);

        // For example, "a/b" with {page=1, q="x y"} gives "a/b?page=1&q=x+y", with keys in the
        // map's iteration order.
        if (params != null && params.size() > 0) {
            sb.append("?");

            Iterator<String> iterator = params.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = params.get(key);
                // Null values are skipped. Every pair that is kept ends in '&', and the final one
                // is trimmed below.
                if (value == null){
                    continue;
                }
                sb.append(key);
                sb.append("=");

                if (value instanceof String) {
                    try {
                        sb.append(URLEncoder.encode((String) value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (value instanceof Map) {
                    // Map values are sent as URL-encoded JSON text.
                    JSONObject obj = new JSONObject((Map) value);
                    try {
                        sb.append(URLEncoder.encode(obj.toString(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                sb.append("&");
            }
            // If every value was null, only "?" was appended, and this trims it away to leave the
            // bare URL.
            return sb.substring(0, sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 判断请求是否成功
     */
    private boolean isSuccessCode(String code) {
        // Only the exact string "0" counts as success; a missing code fails.
        return !TextUtils.isEmpty(code) && "0".equals(code);
    }

    /**
     * 成功的监听器
     * 数据在此进行
     *
     */
    private class SuccessListener implements Response.Listener<String> {
        private BaseRequester callback; // 数据请求的操作
        private int requestId;
        private RequestInfo requestInfo;
        private ResultConverter converter;

        public SuccessListener(RequestInfo requestInfo, int requestId,
                               ResultConverter converter,
                               BaseRequester operator) {
            this.requestInfo = requestInfo;
            this.requestId = requestId;
            this.converter = converter;
            this.callback = operator;
        }

        @Override
        public void onResponse(String response) {
            // Pending state is cleared and onResponsFinished is called before any parsing, so
            // callers see "finished" ahead of success or failure.
            requestTracker.removePending(callback, requestId);

            if (callback != null) {
                callback.onResponsFinished(requestId);
            }

            LogUtils.debug("-->NetWork Server Result " + response);

            // With isNoneRespons the body is only logged, and the caller gets only
            // onResponsFinished.
            if (requestInfo.isNoneRespons()) {
                /*不处理服务器返回的内容*/
            } else {
                /*服务器返回的Result*/
                if (callback != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String code = jo.optString("code");
                        //如果请求成功
                        if (isSuccessCode(code)) {
                            String sign = jo.optString("sign");
                            // opt returns null only when the data key is absent.
                            Object result = jo.opt("data");
                            if (result != null) {
                                if (requestInfo.isCheckSign()){
                                    // The sign field must equal SignUtils.sign of the data value.
                                    // On a mismatch the caller gets a failure with the raw
                                    // response attached.
                                    if (sign.equals(SignUtils.sign(result))) {
                                        Object data = converter.convert(result);
                                        callback.onResponsSuccess(requestId, data);
                                    } else {
                                        LogUtils.debug("-->NetWork Android Client Sign==");
                                        HttpErrorInfo errorInfo = new HttpErrorInfo();
                                        errorInfo.setMsg("非法请求！");
                                        errorInfo.setResponse(response);
                                        callback.onResponsFailed(requestId, errorInfo);
                                    }
                                } else {
                                    Object data = converter.convert(result);
                                    callback.onResponsSuccess(requestId, data);
                                }
                            } else {  //数据为空
                                // A missing data field still counts as success and is delivered as
                                // null, without calling the converter.
                                callback.onResponsSuccess(requestId, result);
                            }
                        } else { // 出现错误的时候
                            HttpErrorInfo errorInfo = new HttpErrorInfo();
                            errorInfo.setMsg(jo.optString("msg"));
                            // A blank server msg is replaced with a generic message, and the
                            // server code is still passed to the caller.
                            if (!StringUtils.isValid(errorInfo.getMsg())) {
                                errorInfo.setMsg("网络不给力，请稍后再试！");
                            }
                            errorInfo.setCode(jo.optString("code"));
                            errorInfo.setResponse(response);
                            callback.onResponsFailed(requestId, errorInfo);
                        }
                    } catch (Exception e) {
                        // Exceptions from malformed JSON, the converter or the callback methods
                        // inside the try all end here as a generic failure carrying the raw
                        // response.
                        if (e.getMessage() != null) {
                            e.printStackTrace();
                            LogUtils.error("解析异常！" + e.getMessage());
                        }
                        HttpErrorInfo errorInfo = new HttpErrorInfo();
                        errorInfo.setMsg("网络不给力，请稍后再试！");
                        errorInfo.setResponse(response);
                        callback.onResponsFailed(requestId, errorInfo);
                    }
                }
            }
        }
    }

    /**
     * 失败时的监听器
     * 此方法会调回到call的对象中
     *
     */
    private class RequestErrorListener implements Response.ErrorListener {
        private BaseRequester callback;
        private int requestId;
        public RequestErrorListener(int requestId, BaseRequester callback) {
            this.requestId = requestId;
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // As on success, pending state is cleared before anything else.
            requestTracker.removePending(callback, requestId);
            if (error != null) { //日志输出
                String logStr = "-->NetWork VolleyError Message " + error.getMessage();
                if (error.networkResponse != null) {
                    logStr += ("\r\n statusCode " + error.networkResponse.statusCode)
                            + ("\r\n headers" + error.networkResponse.headers);
                }

                LogUtils.error(logStr);
            }

            if (callback != null) {
                // The caller gets onResponsFinished, then a failure with a generic message and no
                // server code.
                callback.onResponsFinished(requestId);
                if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    callback.onResponsFailed(requestId, HttpErrorInfo.getSimpleErrorInfo("网络不给力，请稍后再试"));
                } else {
                    callback.onResponsFailed(requestId, HttpErrorInfo.getSimpleErrorInfo("网络不给力，请稍后再试"));
                }
            }
        }
    };

    /**
     * Json列表转对象
     */
    public static ResultConverter listConverter(final Class<?> classz) {
        return new ResultConverter() {
            @Override
            public Object convert(Object rawData) throws Exception {
                List result = new ArrayList();

                // rawData must be JSON array text. Each element is converted with the same class
                // by objectConverter, and order is kept.
                JSONArray jsonArray = new JSONArray(rawData.toString());
                ResultConverter ojConverter = objectConverter(classz);

                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(ojConverter.convert(jsonArray.get(i)));
                }

                return result;
            }
        };
    }

    /**
     * Json转对象
     */
    public static ResultConverter objectConverter(final Class<?> classz) {
        return new ResultConverter() {
            @Override
            public Object convert(Object rawData) throws Exception {
                Gson gson = new Gson();
                // Gson parses the value's JSON text, so a JSONObject becomes a new instance of
                // classz.
                return gson.fromJson(rawData.toString(), classz);
            }
        };
    }

    /**
     * Json转成Map等数据结构
     */
    public static ResultConverter jsonConverter() {
        return new ResultConverter() {
            @Override
            public Object convert(Object rawData) throws Exception {
                // JSON objects and arrays become JsonParser structures; strings, numbers and
                // booleans are returned as their text.
                if (rawData instanceof JSONObject) {
                    return JsonParser.parseJsonObject(rawData.toString());
                } else if (rawData instanceof JSONArray) {
                    return JsonParser.parseJsonArray(rawData.toString());
                } else {
                    return rawData.toString();
                }
            }
        };
    }
}
