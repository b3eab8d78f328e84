/*
 * A Volley string request that sends its params map as a JSON body serialized with Gson. The same
 * sorted params are used in three places: the body, the sign header built by SignUtils and, when
 * requestInfo asks for caching, a hashed cache key. Responses are gunzipped when gzip was
 * requested, decoded with the charset named in the response headers, and given cache lifetimes
 * from requestInfo.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.RequestInfo;
import com.mimevan.androidbase.util.GzipUtils;
import com.mimevan.androidbase.util.HashUtil;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：请求参数为json类型的自定义Request
 */
public class JsonParamsRequest extends StringRequest {
	/**
	 * This is a raw TreeMap, so its keys iterate in sorted order and the key string built in
	 * getCacheKey stays stable for equal params.
	 */
	private TreeMap params;
	/**
	 * Computed on the first getCacheKey call with caching on, then reused for the life of this
	 * request.
	 */
	private String cacheKey;
	private RequestInfo requestInfo;

	public JsonParamsRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, RequestInfo requestInfo, TreeMap params) {
		super(method, url, listener, errorListener);
		this.requestInfo = requestInfo;
		this.params = params;
	}

	/**
	 * Returns null instead of throwing when serialization or encoding fails, for example on an
	 * unsupported paramsEncoding, and the request then goes out without a body.
	 */
	private byte[] encodeBody(Map params, String paramsEncoding) {
		ByteArrayOutputStream bos = null;
		byte[] body = null;
		try {
			String params_json = new Gson().toJson(params);
			bos = new ByteArrayOutputStream();
			bos.write(params_json.getBytes(paramsEncoding));
			body = bos.toByteArray();
			bos.close();

			if (RunConstant.RunModel.PRO != RunConstant.runModel) {
				LogUtils.debug("-->NetWork ParamsMap Post JSON ==" + new String(body));
			}
		} catch (Exception e) {
			LogUtils.error("Error Post Request Body Byte!");
			if (e.getMessage() != null) {
				LogUtils.error("Error Message " + e.getMessage());
			}
			return null;
		}
		return body;
	}

	@Override
	public String getBodyContentType() {
		return "application/json";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null map and an empty map both give a null body, not an encoded "{}".
		if (params != null && params.size() > 0) {
			return encodeBody(params, getParamsEncoding());
		}
		return null;
	}

	/**
	 * 生成请求的cache key
	 */
	@Override
	public String getCacheKey() {
		if (requestInfo.isNeedCache()) {
			if (cacheKey != null)
				return cacheKey;
			StringBuffer key = new StringBuffer(getUrl());
			if (params != null && !params.isEmpty()) {
				for (Object o : params.keySet()) {
					// current_time and sign differ on every call, so leaving them out lets
					// identical requests made at different times share one entry. For example, a
					// url with a=1, current_time and sign builds "url#a=1" before hashing.
					if ("current_time".equals(o) || "sign".equals(o)) {
						continue;
					}
					key.append("#" + o + "=" + params.get(o));
				}
			}
			cacheKey = HashUtil.hash(key.toString());
			return cacheKey;
		}
		// With caching off, Volley's default key is used.
		return super.getCacheKey();
	}

	/**
	 * 设置请求头信息
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// 需要GZip压缩
		if (requestInfo.isNeedGZIPBack()) {
			headers.put("Accept-Encoding", "gzip");
		}
		// A missing stored token is sent as an empty header value rather than being left out.
		headers.put("token", PreferenceUtil.getString("token", ""));
		// The signature covers the same params map that getBody serializes.
		headers.put("sign", SignUtils.signMap(params));
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		try {
			if (params != null && !params.isEmpty()) {
				Gson gson = new Gson();
				// Round-trips the params through JSON to get a plain Map. Any failure is logged
				// and null is returned.
				Map<String, String> params = gson.fromJson(gson.toJson(this.params), Map.class);
				return params;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage());
		}
		return null;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		byte[] data;
		// The body is gunzipped only when getHeaders sent Accept-Encoding gzip for this request.
		if (requestInfo.isNeedGZIPBack()) {
			data = GzipUtils.gunzip(response.data);
		} else {
			data = response.data;
		}
		try {
			parsed = new String(data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default charset.
			parsed = new String(data);
		}

		// 缓存时间设置：需要缓存时，用请求配置的有效期覆盖缓存时间
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);

		// Only an entry that the server headers already mark as expired gets the configured
		// lifetimes, and an unexpired entry keeps its header values. For example, a getTimeToLive
		// of 60 gives ttl = now + 60000 ms.
		if (entry != null && requestInfo.isNeedCache() && entry.isExpired()) {
			long now = System.currentTimeMillis();
			entry.ttl = now + requestInfo.getTimeToLive() * 1000;
			entry.softTtl = now + requestInfo.getSoftTimeToLive() * 1000;
		}
		return Response.success(parsed, entry);
	}
}
