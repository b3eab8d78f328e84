package com.mimevan.androidbase.core.callback;

/**
 * Activity的请求回调，同 core.request.BaseRequester
 */
public interface BaseRequester extends com.mimevan.androidbase.core.request.BaseRequester {
}
