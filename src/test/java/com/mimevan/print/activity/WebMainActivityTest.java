/*
 * Tests the web shell activity by calling its WebView client callbacks directly through
 * Robolectric's shadow. open launches the shell with a url extra, takes the WebControl that is the
 * first child of the content view, and keeps the WebView inside it together with that view's
 * shadow. Every test reads these fields, and a second open replaces them all. The tests cover the
 * shared script bridge, titles starting "cmd:" that close the shell with a result, the file
 * chooser, retry after a load error, page dialogs, and the no-network event sent to the page.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.mimevan.print.view.MyWebview;
import com.mimevan.print.view.WebControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {

    /**
     * These four fields are set only by open, and a second open in one test points them at the new
     * shell.
     */
    private WebMainActivity shell;
    private WebControl control;
    private WebView inner;
    private ShadowWebView web;

    private void open(String url) {
        shell = Robolectric.buildActivity(WebMainActivity.class, new Intent().putExtra("url", url)).setup().get();
        // Relies on the WebControl being the first child of the content view.
        control = (WebControl) ((ViewGroup) shell.findViewById(android.R.id.content)).getChildAt(0);
        inner = (WebView) control.wv.getView();
        web = shadowOf(inner);
    }

    @Test
    public void shellShowsItsPageAndSharesTheBridge() {
        open("http://www.print.example/index.html");
        assertEquals("http://www.print.example/index.html", web.getLastLoadedUrl());
        assertTrue(control.wv.isShown());
        // One static bridge object serves the shell, the MyWebview class and the page, where it is
        // registered as "tianshan".
        assertSame(WebMainActivity.jsInterface, MyWebview.mJavaScriptInterface);
        assertSame(WebMainActivity.jsInterface, web.getJavascriptInterface("tianshan"));
        // The getNetwork answer is posted to the main looper as a loadUrl call; idling runs it, so
        // the last url carries NETWORK_CHANGE.
        WebMainActivity.jsInterface.invokeApp("{\"fn\":\"getNetwork\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadedUrl().contains("NETWORK_CHANGE"));
    }

    @Test
    public void cmdTitleEndsTheShellWithItsResult() {
        open("http://www.print.example/pay.html");
        // An ordinary title leaves the shell open.
        web.getWebChromeClient().onReceivedTitle(inner, "支付");
        assertFalse(shell.isFinishing());
        // A title starting "cmd:Success" ends the shell with RESULT_OK and passes the whole title
        // as "res"; "cmd:Fail" below gives RESULT_CANCELED.
        web.getWebChromeClient().onReceivedTitle(inner, "cmd:Success&no=7");
        assertTrue(shell.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shell).getResultCode());
        assertEquals("cmd:Success&no=7", shadowOf(shell).getResultIntent().getStringExtra("res"));
        // The first shell is already finishing, so a new one is opened for the failure case.
        open("http://www.print.example/pay.html");
        web.getWebChromeClient().onReceivedTitle(inner, "cmd:Fail");
        assertTrue(shell.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shell).getResultCode());
    }

    @Test
    public void fileInputGetsTheChosenFile() {
        open("http://www.print.example/upload.html");
        // A lambda cannot assign a local variable, so a one-slot array holds the value it
        // receives.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> input = v -> got[0] = v;
        // Returning true means the app handles the file input; the shell starts a chooser that
        // wraps ACTION_GET_CONTENT under CODE_FILECHOOSER.
        assertTrue(web.getWebChromeClient().onShowFileChooser(inner, input, null));
        ShadowActivity.IntentForResult chooser = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(WebControl.CODE_FILECHOOSER, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://media/external/file/12");
        // receiveResult feeds the activity result back, and the shell hands the data uri to the
        // page as a one-element array.
        shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);
    }

    @Test
    public void failedLoadIsRetriedOnceAndPageDialogsAreAnswered() {
        String page = "http://www.print.example/slow.html";
        open(page);
        // -8 is WebViewClient.ERROR_TIMEOUT; the first error reloads the same page.
        web.getWebViewClient().onReceivedError(inner, -8, "timeout", page);
        assertEquals(page, web.getLastLoadedUrl());
        // After another url has loaded, a second error leaves it as the last url, which shows the
        // retry happens once.
        inner.loadUrl("about:blank");
        web.getWebViewClient().onReceivedError(inner, -8, "timeout", page);
        assertEquals("about:blank", web.getLastLoadedUrl());

        boolean[] alerted = {false};
        // The alert is confirmed without user action, and the JsResult receiver records true.
        web.getWebChromeClient().onJsAlert(inner, page, "已提交", new JsResult(r -> alerted[0] = r.getResult()));
        assertTrue(alerted[0]);
        JsResult asked = new JsResult(r -> { });
        web.getWebChromeClient().onJsConfirm(inner, page, "删除？", asked);
        // The confirm dialog is cancelled rather than confirmed.
        assertTrue(shadowOf(asked).wasCancelled());
    }

    @Test
    public void noNetworkTellsThePage() {
        open("http://www.print.example/index.html");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The proxy answers getUrl, getMethod and getRequestHeaders, returns false for boolean
        // methods and null for everything else.
        WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("http://www.print.example/a.js")
                        : m.getName().equals("getMethod") ? "GET" : m.getName().equals("getRequestHeaders") ? new HashMap<>() : m.getReturnType() == boolean.class ? false : null);
        web.getWebViewClient().shouldInterceptRequest(inner, req);
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON arrives escaped inside a javascript url, so backslashes are stripped before
        // matching.
        String js = web.getLastLoadedUrl().replace("\\", "");
        // The page is expected to get a SYS_RESULT event with code 306.
        assertTrue(js, js.contains("{\"event\":\"SYS_RESULT\",\"data\":{\"code\":306,\"message\":\"无网络\"}}"));
    }
}
