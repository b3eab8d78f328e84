/*
 * Setup steps an Activity calls in order: view, title bar, events, then data.
 */
package com.mimevan.androidbase.core.callback;

/**
 * Activity初始化步骤，按顺序调用
 */
public interface BaseView {
    void initView();

    void initTitleBar();

    void initEvent();

    void initData();
}
