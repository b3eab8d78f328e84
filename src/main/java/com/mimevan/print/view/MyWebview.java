/*
 * Shows either a remote page or an inline HTML string in an X5 web view laid out in code under a
 * title bar and a thin progress bar. initView builds the views and settings and registers a
 * JsBridge as the "tianshan" object; initEvent installs clients that track progress and title and
 * hand tel: and alipays: links to other apps; initData loads the content. initTitleBar reads
 * pageTitle, which initView sets, so it relies on initView running first.
 */
package com.mimevan.print.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.activity.WebMainActivity;
import com.mimevan.print.util.WebViewRecycler;
import com.mimevan.print.web.JsBridge;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页页面（X5），JS 接口 "tianshan"。
 * 参数："url"（可带 "title"），或 "title" + "content"（HTML）；无 "title" 时显示网页标题。
 */
public class MyWebview extends BaseAc {

    /**
     * Static and also assigned to WebMainActivity.jsInterface, so both point at the bridge of the
     * most recently created page, replacing any earlier one.
     */
    public static JsBridge mJavaScriptInterface;

    private MyJSWebView webView;
    private ProgressBar progressBar;
    private String pageTitle;

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        // Sizes below are dp converted to pixels: with density 3 the 48 dp title bar is 144 px and
        // the 3 dp progress bar 9 px; the web view has height 0 and weight 1, so it fills the
        // rest.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView title = new TitleView(this);
        title.setId(R.id.title);
        title.setBackgroundResource(R.color.title_top_color);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3 * density)));
        webView = new MyJSWebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        mJavaScriptInterface = WebMainActivity.jsInterface = new JsBridge(this, webView);
        webView.addJavascriptInterface(mJavaScriptInterface, "tianshan");
        pageTitle = getIntent().getStringExtra("title");
    }

    @Override
    public void initTitleBar() {
        setBackButton();
        setTitleText(pageTitle);
    }

    @Override
    public void initEvent() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only tel: and alipays: links leave the web view, tel: to the dialer and alipays:
                // to any app that handles it; returning true stops the web view loading them, and
                // every other URL loads in place.
                if (url.startsWith("tel:") || url.startsWith("alipays:")) {
                    try {
                        startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // 无可打开此链接的应用
                    }
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Once progress reaches 100 the bar is hidden, and nothing here makes it visible
                // again for later pages.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            //获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The Intent's title is kept only while there is no back history; after
                // navigating, or when no title was given, the page's own title is shown, blanked
                // if it contains 找不到.
                if (!TextUtils.isEmpty(pageTitle) && !webView.canGoBack()) {
                    setTitleText(pageTitle);
                } else {
                    setTitleText(StringUtils.contains(title, "找不到") ? "" : title);
                }
            }
        });
    }

    @Override
    public void initData() {
        String content = getIntent().getStringExtra("content");
        // content wins over url; the HTML is loaded with a null base URL, so relative links inside
        // it have no page to resolve against.
        if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    public View getWv() {
        return webView;
    }

    @Override
    protected void onDestroy() {
        // Hands the web view to WebViewRecycler before the activity's own teardown runs.
        WebViewRecycler.destroyWebView(webView);
        super.onDestroy();
    }
}
