/*
 * Shows a web page in a WebControl built in code and connects it to native features. initView
 * records the instance in a static field, reads the "url" extra and calls setupWebView, which
 * configures cookies, JavaScript, storage and cache, registers the JsBridge under the name
 * "tianshan" and loads the URL. When the WebControl reports a URL event the activity finishes,
 * returning the URL under "res" with RESULT_OK when it contains "cmd:Success". onActivityResult
 * passes payment results to the page as a PAY_RESULT event and file chooser results to the
 * WebControl's pending upload callbacks.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.mimevan.androidbase.core.manager.StatusBarTintManager;
import com.mimevan.print.R;
import com.mimevan.print.constant.RunConstants;
import com.mimevan.print.util.NetUtils;
import com.mimevan.print.util.WebViewRecycler;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.EventPool;
import com.mimevan.print.view.MyWebview;
import com.mimevan.print.view.WebControl;
import com.mimevan.print.web.JsBridge;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebMainActivity extends BaseAc {
    /**
     * Set at the start of initView and read by restartActivity.
     */
    public static WebMainActivity instance;

    private String url;
    private boolean shouldLoadUrl;
    /**
     * Shared statically and also stored in MyWebview.mJavaScriptInterface, so both classes reach
     * the same bridge object.
     */
    public static JsBridge jsInterface;
    private WebControl webControl;
    private RelativeLayout container;

    private void handleIntent() {

            handleExternalLink();
    }

    @Override
    public void initData() {

    }

    private void setupWebView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webControl = new WebControl(WebMainActivity.this,params);
        webControl.setClipToPadding(false);
        webControl.setFitsSystemWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are switched on per WebView and only on Lollipop and later;
            // general cookie acceptance is set on every version.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webControl.wv, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        webControl.ws.setJavaScriptEnabled(true);
        webControl.ws.setDomStorageEnabled(true);
        webControl.ws.setBuiltInZoomControls(false);

        // The app cache is kept under the application's cache directory.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        webControl.ws.setAppCacheEnabled(true);
        webControl.ws.setAppCachePath(cacheDirPath);

        webControl.ws.setAllowFileAccess(true);

        webControl.ws.setUseWideViewPort(false);
        webControl.ws.setLoadWithOverviewMode(true);

        // Database storage and the network-based cache mode apply only in APP run mode; with no
        // connection the page is served from cache when possible, otherwise the default mode is
        // used.
        if (RunConstants.runMode == RunConstants.RunMode.APP) {

            webControl.ws.setDatabaseEnabled(true);
            // 设置缓存模式
            if (NetUtils.getNetState(WebMainActivity.this) == NetUtils.NetState.NET_NO) {// 根据网络连接判断采用何种缓存模式
                webControl.ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 未连接网络,采用离线加载
            } else {
                webControl.ws.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认方式
            }
        }
        /**
         * 隐藏滚动条
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webControl.wv.setScrollBarSize(0);
        }

        // Any URL event closes the screen; only a URL containing "cmd:Success" sets RESULT_OK with
        // that URL under "res", and for other URLs no result is set.
        webControl.setOnGetUrlListener(new EventPool().new UrlListener() {

            @Override
            public void onGetUrl(EventPool.OperateEvent event) {
                String url = event.getPara().toString();
                if(url.contains("cmd:Success")){
                    Intent data = new Intent();
                    data.putExtra("res", url);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });

        // Replaces the layout set in initView with the WebControl itself.
        setContentView(webControl);

        StatusBarTintManager tintManager = new StatusBarTintManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
        } else {
            tintManager.setStatusBarTintEnabled(false);
        }

        // The bridge is registered before loading so the page can reach it under "tianshan" from
        // its first script; the URL is loaded only when shouldLoadUrl is true.
        jsInterface = MyWebview.mJavaScriptInterface = new JsBridge(this, webControl.wv);
        if (shouldLoadUrl) {
            webControl.wv.addJavascriptInterface(jsInterface, "tianshan");
            webControl.wv.loadUrl(url);
        } else {
            webControl.wv.addJavascriptInterface(jsInterface, "tianshan");
        }

    }

    @Override
    public void initEvent() {

    }

    private void handleExternalLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Log.i("tianshan", "外部链接打开APP");
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String[] uriArray = uri.toString().split("#");
                if (uriArray.length == 2) {
                    String callbackParamString = uriArray[1];
                    Log.i("tianshan", uri.toString());
                }
            }
        }
    }

    /**
     * Does nothing when no instance exists; otherwise finishes it and starts a fresh one with
     * FLAG_ACTIVITY_CLEAR_TOP, using the old instance as context.
     */
    public static void restartActivity() {
        WebMainActivity activity = instance;
        if (activity == null) {
            return;
        }
        activity.finish();
        Intent intent = new Intent(activity, WebMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public JsBridge getJavaScriptInterface() {
        return jsInterface;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Request 115 forwards a payment result to the page as a JSON string inside single quotes
        // passed to onTsEvent, with event PAY_RESULT and a data object holding a fixed type and
        // the extra "result".
        if (requestCode == 115) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "WEIXIN");
                Bundle bundle = data.getExtras();
                jsonObject.put("result", bundle.get("result"));
                JSONObject eventToJs = new JSONObject();
                eventToJs.put("event", "PAY_RESULT");
                eventToJs.put("data", jsonObject);
                String eventToJsString = String.format("javascript: onTsEvent('%s')", eventToJs.toString());
                jsInterface.callJs(eventToJsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Each pending upload callback, single or multiple, is answered once and then cleared; a
        // chosen file's URI is passed on RESULT_OK and null on cancel.
        if (requestCode == WebControl.CODE_FILECHOOSER) {
            if (resultCode == RESULT_OK) {
                if (webControl.uploadFile != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    webControl.uploadFile.onReceiveValue(result);
                    webControl.uploadFile = null;
                }
                if (webControl.uploadFiles != null){
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    webControl.uploadFiles.onReceiveValue(new Uri[]{result});
                    webControl.uploadFiles = null;
                }

            } else if (resultCode == RESULT_CANCELED) {
                if (webControl.uploadFile != null) {
                    webControl.uploadFile.onReceiveValue(null);
                    webControl.uploadFile = null;
                }
                if (webControl.uploadFiles != null){
                    webControl.uploadFiles.onReceiveValue(null);
                    webControl.uploadFiles = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters webControl from EventBus and then destroys its WebView through
        // WebViewRecycler before the activity's own teardown.
        de.greenrobot.event.EventBus.getDefault().unregister(webControl);
        if (webControl != null) {
            WebViewRecycler.destroyWebView(webControl.wv);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        instance = this;
        setContentView(R.layout.ac_main_web);
        container = (RelativeLayout) findViewById(R.id.web_rl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);

        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }

        initNothing();
        handleIntent();

        // url and shouldLoadUrl must be set before setupWebView, which loads the URL.
        url = getIntent().getStringExtra("url");
        shouldLoadUrl = true;
        setupWebView();
    }

    private void initNothing() {

    }


}
