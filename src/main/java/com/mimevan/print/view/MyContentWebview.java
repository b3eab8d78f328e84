/*
 * Activity that shows one web page in a WebView, taking the address and an optional title from the
 * intent extras "url" and "title". initView configures the WebView and reads the extras, initData
 * loads pageUrl, and initEvent installs clients for link handling, progress, title and downloads.
 * initData needs initView to have read the extras first.
 */
package com.mimevan.print.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;

public class MyContentWebview extends BaseAc  {
    WebView webView ;
    String pageTitle = "";
    String pageUrl = "";
    Context context;
    private ProgressBar progressBar;

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView( R.layout.ac_my_webview);
        webView = this.findViewById(R.id.wv);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        // Kept for building the dialog inside the anonymous WebViewClient, where this refers to
        // the client.
        context = this;
        // setAcceptThirdPartyCookies exists only from Lollipop, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView,true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); //设置适应Html5
        webView.getSettings().setBuiltInZoomControls(false);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath); //设置appcache的缓存路径
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(appCachePath); //设置数据库缓存路径
        // These three calls keep page scripts from reading files through file: URLs.
        webView.getSettings().setAllowFileAccess(false);  //是否允许访问文件
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);  //开启application Cache存储机制
        webView.getSettings().setUseWideViewPort(true);  //将图片调整到适合webView大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // HTTPS pages cannot load HTTP resources; the setting exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.requestFocus();
        // getStringExtra returns null for a missing extra; onReceivedTitle checks the title with
        // TextUtils.isEmpty.
        pageTitle = getIntent().getStringExtra("title");
        pageUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initData() {

            webView.loadUrl(pageUrl);
    }

    @Override
    public void initEvent() {
        webView.setWebViewClient( new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.error("Error onReceivedError " + failingUrl );
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in. Returning true tells the
                // WebView the URL is handled, so it does not try to load it.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // This scheme is handed to an external app. If none handles it, startActivity
                // throws and a dialog offers a browser link to install one. Either way it returns
                // true, and every other URL returns false so the WebView loads it.
                if (url.startsWith("alipays:")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装",  new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                return false;

            }
        } );
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);//设置进度值
                progressBar.postInvalidate();
                // At 100 the bar is hidden; nothing here makes it visible again for later loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
            }

            //获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The intent title is used only while there is no back history. After navigating,
                // the page's own title is shown, and a title containing "找不到" clears the bar
                // instead. Example: with intent title "A", the first page shows "A" and the next
                // page shows its own title.
                if( !TextUtils.isEmpty(pageTitle) && !webView.canGoBack() ){
                    setTitleText( pageTitle );
                }else{
                    if( StringUtils.contains(title, "找不到" )){
                        setTitleText( "" );
                    }else {
                        setTitleText(title);
                    }
                }

            }

        });


        // Downloads are not fetched here; the URL is passed to the system as an ACTION_VIEW intent
        // for another app to open.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }


}
