/*
 * Tears down a WebView from com.tencent.smtt.sdk. A null view is ignored. Otherwise it loads an
 * empty page, clears the history, detaches the view from its parent and then destroys it.
 */
package com.mimevan.print.util;

import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

public class WebViewRecycler {
   public static void destroyWebView(WebView mWebView){
       if(mWebView == null){
           return;
       } else{
           mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
           mWebView.clearHistory();
           ((ViewGroup) mWebView.getParent()).removeView(mWebView);
           mWebView.destroy();
       }
   }
}
