/*
 * Callbacks a request's owner receives, each with the request code: failure with error details,
 * success with the data, and finished.
 */
package com.mimevan.androidbase.core.request;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;

/**
 * 请求回调
 */
public interface BaseRequester extends RequestService {

    void onResponsFailed(int requestcode, HttpErrorInfo error);

    void onResponsFinished(int requestcode);

    void onResponsSuccess(int requestcode, Object data);
}
