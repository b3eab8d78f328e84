package com.mimevan.androidbase.core.request;

/**
 * 发起请求的对象(请求跟踪的归属)
 */
public interface RequestService {
}
