/*
 * Setup steps a Fragment calls in order: title bar, events, then data.
 */
package com.mimevan.androidbase.common.callback;

/**
 * Fragment初始化步骤，按顺序调用
 */
public interface PageCallback {
    void initTitleBar();

    void initEvent();

    void initData();
}
