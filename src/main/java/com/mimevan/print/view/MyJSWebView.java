package com.mimevan.print.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * 挂载 JsBridge 的 X5 WebView
 */
public class MyJSWebView extends WebView {

    public MyJSWebView(Context context) {
        super(context);
    }
}
