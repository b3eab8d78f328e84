/*
 * Wraps an SDK web view together with its settings and clients for a WebMainActivity host. The two
 * constructors that take the host create the view, apply the settings, attach the page and chrome
 * clients, and add the view either inside this layout or to a given parent. The other constructors
 * leave wv and ws null. The page client reports finished URLs, reloads a failed URL once, sends
 * tel: and alipays: links to other apps, and posts network problems to a handler that notifies the
 * page through the host's JavaScript interface. The chrome client answers JavaScript dialogs
 * without showing them, forwards titles containing cmd:, and launches a file chooser for uploads.
 */
package com.mimevan.print.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mimevan.print.activity.WebMainActivity;
import com.mimevan.print.constant.RunConstants;
import com.mimevan.print.util.NetUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@TargetApi(Build.VERSION_CODES.FROYO)
public class WebControl extends RelativeLayout {

    /**
     * Request code passed to startActivityForResult when the file chooser opens, so the host can
     * recognise the result.
     */
    public static final int CODE_FILECHOOSER = 1005;
    private static final int MSG_404 = 0;
    private static final int MSG_NOT_NET = 1;
    private static final int MSG_RELOAD = 3;

    /**
     * Null unless one of the WebMainActivity constructors built it.
     */
    public MyJSWebView wv = null;
    public WebSettings ws = null;
    private WebMainActivity context;
    private WelcomeView welcomeView;
    private EventPool.EmptyOperateListener titleListener;
    private EventPool.EmptyOperateListener urlChangedListener;
    /**
     * The last URL that was reloaded after an error. A second consecutive failure of that same URL
     * is not retried.
     */
    private String retriedUrl;

    /**
     * Holds the pending upload callback from openFileChooser, while uploadFiles holds the one from
     * onShowFileChooser. Both are public so that the code receiving the chooser result can pass
     * the picked files back.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;

    public WebControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initUI() {
    	RunConstants.Environment env = RunConstants.Environment.DEV;
    }

    /**
     * Requires wv to be set, which is why both building constructors call it right after creating
     * the view.
     */
    private void initWebSettings() {
        WebView.setWebContentsDebuggingEnabled(RunConstants.debugMode);
        ws = wv.getSettings();
        ws.setAllowFileAccess(true);
        try {
            ws.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        ws.setBuiltInZoomControls(false);
        // Network images stay blocked while the page loads and are unblocked in onPageFinished, so
        // images are fetched only after the page has finished loading.
        ws.setBlockNetworkImage(true);

        ws.setPluginState(WebSettings.PluginState.ON);
        // Every load goes to the network, and cached copies are ignored.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);

    }

    /**
     * Only titles containing cmd: reach this listener.
     */
    public void setOnGetTitleListener(final EventPool.EmptyOperateListener listener) {
        this.titleListener = listener;
    }

    public void setOnGetUrlListener(final EventPool.EmptyOperateListener listener) {
        this.titleListener = listener;
    }

    public void setOnUrlChangedListener(final EventPool.EmptyOperateListener listener) {
        this.urlChangedListener = listener;
    }

    public WebControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebControl(Context context) {
        super(context, null);
    }

    /**
     * Sizes both this layout and the inner web view from the same params, and adds the web view as
     * a child of this layout.
     */
    public WebControl(WebMainActivity context, RelativeLayout.LayoutParams relativeParams) {
        super(context);
        this.context = context;
        setLayoutParams(relativeParams);
        wv = new MyJSWebView(getContext().getApplicationContext());
        initWebSettings();
        wv.setWebViewClient(new ViewClient());
        wv.setWebChromeClient(new ChromeClient());
        wv.requestFocus();
        addView(wv, new LayoutParams(relativeParams.width, relativeParams.height));
        initUI();
    }

    /**
     * Unlike the constructor above, this one adds the web view to parent instead of this layout
     * and sets no layout params here.
     */
    public WebControl(WebMainActivity context, RelativeLayout parent) {
        super(context);
        this.context = context;
        wv = new MyJSWebView(getContext().getApplicationContext());
        initWebSettings();
        wv.setWebViewClient(new ViewClient());
        wv.setWebChromeClient(new ChromeClient());
        wv.requestFocus();
        parent.addView(wv);
        initUI();
    }

    private class ViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String loadedUrl) {
            ws.setBlockNetworkImage(false);

            // A fresh dispatcher per finished page carries the loaded URL to urlChangedListener.
            EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
            dispatcher.addListener(urlChangedListener);
            dispatcher.dispatch(loadedUrl);

            super.onPageFinished(view, loadedUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error code -2 stops the page and posts MSG_404. Any other error stops the page and
            // reloads the failing URL, at most once in a row.
            if (-2 == errorCode) {
                view.stopLoading();
                view.clearView();
                handler.sendEmptyMessage(MSG_404);
            } else {
                view.stopLoading();
                view.clearView();
                // Example: a first failure of page A stores A and reloads it. If A fails again it
                // matches retriedUrl and loading stops. A later failure of page B is retried,
                // because B differs from A.
                if (!failingUrl.equals(retriedUrl)) {
                    retriedUrl = failingUrl;
                    view.loadUrl(failingUrl);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means that pages with certificate errors do not load.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Runs for every resource request, so with no network MSG_NOT_NET may be posted
            // several times for one page. The request itself continues normally.
            if (NetUtils.getNetState(context) == NetUtils.NetState.NET_NO) {
                handler.sendEmptyMessage(MSG_NOT_NET);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true keeps the WebView from loading tel: and alipays: links itself,
            // because both go to an external activity instead. Any other scheme returns false, so
            // the WebView loads it.
            if (url.startsWith("tel:")) {

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else if (url.startsWith("alipays:")) {
                // A failure to start the activity, such as no app handling the scheme, is
                // swallowed, and the link still counts as handled.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (Exception e) {

                }
                return true;
            }
            return false;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
               JsResult result) {
        	// Confirming at once and returning true skips the dialog, so a JavaScript alert()
        	// returns immediately.
        	result.confirm();
        	return true;
        }
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
               JsResult result) {
        	// Cancelling makes every JavaScript confirm() return false without a dialog being
        	// shown.
        	result.cancel();
        	return true;
        }
        
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // A null title becomes empty, which never contains cmd: and so is never dispatched.
            title = title == null ? "" : title;

            if (title != null && title.indexOf("cmd:") != -1) {
                EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
                dispatcher.addListener(titleListener);
                dispatcher.dispatch(title);
            }
            super.onReceivedTitle(view, title);
        }

        // For Android  > 4.1.1
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            Log.i("tianshan", "openFileChooser api>4.1.1");
            // Stored on the outer WebControl so that the callback outlives this call.
            WebControl.this.uploadFile = uploadFile;
            launchFileChooser();
        }
        
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("tianshan", "openFileChooser >= 5.0");

        	uploadFiles = filePathCallback;
            launchFileChooser();

            // Returning true tells the WebView that the callback will be answered later with the
            // chosen files.
            return true;
        }

        private void launchFileChooser(){
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted, and only openable content is offered.
            i.setType("*/*");
            context.startActivityForResult(Intent.createChooser(i, "chooser"), CODE_FILECHOOSER);
        }
    }

    /**
     * Messages posted from the web client callbacks are handled here, on the looper this handler
     * was created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_404:
                    break;
                case MSG_NOT_NET:
                    // Reports the missing network to the page as a SYS_RESULT event with code 306.
                    context.getJavaScriptInterface().sendEvent("SYS_RESULT", 306, "无网络");

                    break;
                case MSG_RELOAD:
                    // MSG_RELOAD messages must carry the URL under the key url in their data
                    // bundle.
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    wv.loadUrl(url);
                    break;
            }
        }
    };

}
