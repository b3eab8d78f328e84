package com.mimevan.androidbase.core.callback;

/**
 * Activity初始化步骤，按顺序调用
 */
public interface BaseView {
    void initView1();

    void initTitleBar();

    void initEvent2();

    void initData3();
}
