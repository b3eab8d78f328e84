/*
 * An OpenCV loader callback that adds nothing to BaseLoaderCallback's behaviour.
 */
package com.mimevan.print;

import android.content.Context;

import org.opencv.android.BaseLoaderCallback;

/**
 * OpenCV 加载回调；加载失败时由 BaseLoaderCallback 处理
 */
public class OpenCvLoaderCallback extends BaseLoaderCallback {

    public OpenCvLoaderCallback(Context context) {
        super(context);
    }
}
