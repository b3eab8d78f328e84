/*
 * Settings for one API endpoint, filled in by Gson from one entry of api_config.json. Gson skips
 * the two transient fields, which are set at run time: the resolved result class and a URL with
 * its parameters filled in. getRequestURL joins RunConstant.baseUrl with the dynamic URL when one
 * is set, and otherwise with the configured url.
 */
package com.mimevan.androidbase.base.entity;

import com.mimevan.androidbase.base.config.RunConstant;

/**
 * 一个API接口的配置(assets/api_config.json 中的一项)
 */
public class RequestInfo {
    private String requestType; // GET POST PUT DELETE POST_PING
    private String url; // 相对 RunConstant.baseUrl，可含 {param}
    private String resultClass; // 结果类名
    private boolean listResult;
    private boolean addNormParam;
    private boolean noneRespons;
    private boolean checkSign;
    private boolean needCache;
    private boolean needGZIPBack;
    private int netConnectionTime; // 秒，0为60秒
    private long timeToLive; // 秒
    private long softTimeToLive; // 秒
    private transient Class<?> resultBoClassz;
    private transient String dynamicURL; // 填入参数后的url

    public String getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    /** 完整地址：baseUrl + (dynamicURL 或 url) */
    public String getRequestURL() {
        // This is plain concatenation with no separator added: baseUrl "base/" and url "user/{id}"
        // give "base/user/{id}" until setDynamicURL supplies a replacement for the second part.
        return RunConstant.baseUrl + (dynamicURL != null ? dynamicURL : url);
    }

    public String getDynamicURL() {
        return dynamicURL;
    }

    public void setDynamicURL(String dynamicURL) {
        // The value stays on this object for every later getRequestURL call until it is set back
        // to null.
        this.dynamicURL = dynamicURL;
    }

    public String getResultClass() {
        return resultClass;
    }

    public Class<?> getResultBoClassz() {
        return resultBoClassz;
    }

    public void setResultBoClassz(Class<?> resultBoClassz) {
        this.resultBoClassz = resultBoClassz;
    }

    public boolean isListResult() {
        return listResult;
    }

    public boolean isAddNormParam() {
        return addNormParam;
    }

    public boolean isNoneRespons() {
        return noneRespons;
    }

    public boolean isCheckSign() {
        return checkSign;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public boolean isNeedGZIPBack() {
        return needGZIPBack;
    }

    public int getNetConnectionTime() {
        return netConnectionTime;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public long getSoftTimeToLive() {
        return softTimeToLive;
    }
}
