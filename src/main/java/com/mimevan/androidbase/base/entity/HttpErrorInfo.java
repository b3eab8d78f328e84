/*
 * Holds the message, code and raw server response of a failed request, filled in through setters.
 */
package com.mimevan.androidbase.base.entity;

/**
 * 请求失败信息
 */
public class HttpErrorInfo {
    private String msg;
    private String code;
    private String response; // 服务器返回的原文

    /**
     * Builds an error with only a message set; code and response stay null.
     */
    public static HttpErrorInfo getSimpleErrorInfo(String msg) {
        HttpErrorInfo info = new HttpErrorInfo();
        info.setMsg(msg);
        return info;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
