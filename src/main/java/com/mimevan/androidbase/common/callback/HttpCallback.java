package com.mimevan.androidbase.common.callback;

import com.mimevan.androidbase.core.request.BaseRequester;

/**
 * Fragment的请求回调，同 core.request.BaseRequester
 */
public interface HttpCallback extends BaseRequester {
}
