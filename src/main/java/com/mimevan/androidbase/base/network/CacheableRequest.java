/*
 * A Volley string request that can gunzip the body, replace expired cache lifetimes, use a cache
 * key stripped of timestamp and signature, and send a token header. Each of these is switched on
 * by the RequestInfo it is built with. RequestManager creates one for each GET call, and Volley
 * calls getCacheKey, getHeaders and parseNetworkResponse while dispatching it.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.mimevan.androidbase.base.entity.RequestInfo;
import com.mimevan.androidbase.util.GzipUtils;
import com.mimevan.androidbase.util.HashUtil;
import com.mimevan.androidbase.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CacheableRequest extends StringRequest {

    private RequestInfo requestInfo;
    private String cacheKey;
    /**
     * The request's query parameters; only current_time and sign are read, to strip them from the
     * cache key.
     */
    private TreeMap params;

    public CacheableRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, RequestInfo requestInfo, TreeMap params) {
        super(method, url, listener, errorListener);
        this.requestInfo = requestInfo;
        this.params = params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        byte[] data = response.data;
        // The body is decompressed only when the config asks for gzip. getHeaders sends
        // Accept-Encoding on the same condition, so the two stay in step.
        if (requestInfo.isNeedGZIPBack()) {
            data = GzipUtils.gunzip(data);
        }
        try {
            parsed = new String(data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the response names one the runtime
            // does not support.
            parsed = new String(data);
        }
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheEntry != null && requestInfo.isNeedCache()) {  //判断是否缓存，是则设置缓存
            // When the server headers already mark the entry expired, the configured lifetimes (in
            // seconds) replace them. For example, a getTimeToLive of 300 sets ttl to now + 300000
            // ms. Unexpired server lifetimes are kept as they are.
            if (cacheEntry.isExpired()) {
                final long now = System.currentTimeMillis();
                cacheEntry.ttl = now + requestInfo.getTimeToLive() * 1000;
                cacheEntry.softTtl = now + requestInfo.getSoftTimeToLive() * 1000;
            }
        }
        return Response.success(parsed, cacheEntry);
    }

    @Override
    public String getCacheKey() {
        if (requestInfo.isNeedCache()) {
            // The key is computed once per request object and reused on later calls.
            if (cacheKey != null) {
                return cacheKey;
            }
            // hash后缓存的key，便于检索
            String body = new String(getUrl());
            if (params != null) {
                // The values come from params, so requests that differ only by timestamp and
                // signature share one cache entry. When params lacks these keys the pattern
                // becomes "current_time=null", which is not in the URL, so nothing is removed.
                String current_time = "current_time=" + params.get("current_time");
                String sign = "sign=" + params.get("sign");
                if (body.indexOf(current_time) > 0) {
                    body = body.replaceAll(current_time, "");
                }
                if (body.indexOf(sign) > 0) {
                    body = body.replaceAll(sign, "");
                }
            }
            // The stripped URL is hashed by HashUtil to form the key.
            cacheKey = HashUtil.hash(body);
            return cacheKey;
        }
        // Without caching, Volley's default key is used.
        return super.getCacheKey();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        if (requestInfo.isNeedGZIPBack()) {
            headers.put("Accept-Encoding", "gzip");
        }

        // The stored token goes on every request, as an empty value when none is stored.
        headers.put("token", PreferenceUtil.getString("token", ""));
        return headers;
    }
}
