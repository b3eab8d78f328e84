/*
 * A bridge exposed to page JavaScript in a WebView. invokeApp takes a JSON string with an fn name
 * and optional data, and dispatches it to the system, dialog, location and share services. It
 * returns a string result, which is empty for most commands. Messages from native code to the page
 * go through callJs, which loads a javascript: URL that calls the page's onTsEvent with a quoted
 * JSON event. sendEvent builds that payload from an event name, a code and a message.
 */
package com.mimevan.print.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.service.dialog.DialogService;
import com.mimevan.print.service.location.LocationService;
import com.mimevan.print.service.share.ShareService;
import com.mimevan.print.service.sys.SystemService;
import com.mimevan.print.view.MyWebview;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private Activity activity;    // 原生窗
    private WebView webView;        // Web视图
    /**
     * Created once in the constructor and reused by every getLocation call on this bridge.
     */
    private LocationService locationService;
    /**
     * Created once in the constructor and reused by every auth, cancelAuth and share call.
     */
    private ShareService shareService;

    public JsBridge(Activity activity, WebView view) {
        this.activity = activity;
        webView = view;
        locationService = new LocationService(activity);
        shareService = new ShareService(activity);
    }

    /**
     * JS调Android时触发
     */
    @JavascriptInterface
    public String invokeApp(String params) {
        Log.e("tianshan", "invokeApp: " + params);
        Log.i("orangelife", params);
        // Returned empty for commands that produce no value, and also when an exception is thrown
        // before this is assigned, because the outer catch swallows it.
        String returnInfo = "";

        try {
            JSONObject json = new JSONObject(params);
            // getString throws when fn is missing, so such a request returns empty. optString
            // yields an empty string when data is absent, and that makes new JSONObject(jsonData)
            // throw in the commands that need data.
            String fn = json.getString("fn");
            String jsonData = json.optString("data");

            // An unknown fn matches no case, takes no action and returns empty.
            switch (fn) {
                case "getAppVersion":   // 获取APP版本, data: {}
                    break;
                case "getMobile":   // 获取手机号码, data: {}
                    returnInfo = SystemService.getMobile(activity);
                    break;
                case "getNetwork":  // 获取网络信息, data: {}
                    returnInfo = SystemService.getNetwork(activity);
                    break;
                case "getToken":    // 获取令牌, data: {}
                    try {
                        // The stored token, or an empty string if none is stored, is both returned
                        // here and pushed as an onTsEvent event. The push goes through the static
                        // MyWebview interface rather than this bridge's callJs. Because the
                        // JSONException is caught locally, the return value is kept even if
                        // building the event fails.
                        JSONObject jsonReturn = new JSONObject();
                        String token = PreferenceUtil.getString("token", "");
                        jsonReturn.put("token", token);
                        returnInfo = jsonReturn.toString();
                        JSONObject jsonEvent = new JSONObject();
                        jsonEvent.put("event", fn);
                        jsonEvent.put("data", jsonReturn);
                        // For example, token abc produces javascript:
                        // onTsEvent("{\"event\":\"getToken\",\"data\":{\"token\":\"abc\"}}").
                        String javascript = String.format("javascript: onTsEvent(%s)", JSONObject.quote(jsonEvent.toString()));

                        MyWebview.mJavaScriptInterface.callJs(javascript);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "setData":     // 设置缓存数据, data: {data: '用户输入详细地址'}
                    break;
                case "toast":       // 提示消息, data: {msg: '密码错误！'}
                    JSONObject dataObj = new JSONObject(jsonData);
                    // A missing msg throws, so no toast is shown and the call returns empty.
                    String msg = dataObj.getString("msg");
                    SystemService.toast(msg, activity);
                    break;
                case "dialog":      // 交互弹窗, data: {notifyFn: '3', title: '退出APP', msg: '是否要退出APP？', btn: '确定|取消'}
                    JSONObject jsonDialog = new JSONObject(jsonData);
                    // getString makes all four keys mandatory, so if any one is missing the dialog
                    // is skipped.
                    String title = jsonDialog.getString("title");
                    String message = jsonDialog.getString("msg");
                    String btn = jsonDialog.getString("btn");
                    String notifyFn = jsonDialog.getString("notifyFn");
                    new DialogService(activity).dialog(title, message, btn, notifyFn);
                    break;
                case "quit":        // 退出并隐藏退出按钮, data: {}
                    SystemService.quit(activity);
                    SystemService.hideQuit(activity);
                    break;
                case "hideQuit":    // 隐藏退出按钮, data: {}
                    SystemService.hideQuit(activity);
                    break;
                case "goUrl":       // 跳转URL网址, data: {url: 'https://www.sina.comg/mm'}
                    JSONObject jsonUrl = new JSONObject(jsonData);
                    String url = jsonUrl.getString("url");
                    SystemService.goUrl(url, activity);
                    break;
                case "getLocation": // 获取地理位置, data: {}
                    locationService.getLocation();
                    break;
                case "getPhoneNum": // 获取手机号码, data: {}
                    // Wraps the raw number as JSON, so 123 becomes {"phone":"123"}.
                    returnInfo = SystemService.getPhoneNum(activity);
                    JSONObject jsonPhone = new JSONObject();
                    jsonPhone.put("phone", returnInfo);
                    returnInfo = jsonPhone.toString();
                    break;
                case "auth":        // 登录授权, data: {type: 'wechat|sina|qq'}
                    JSONObject jsonAuth = new JSONObject(jsonData);
                    String typeAuth = jsonAuth.getString("type");
                    // ShareService maps the page's type string to a platform name before login;
                    // cancelAuth below does the same before logout.
                    String platformName = shareService.getType(typeAuth);
                    shareService.login(platformName);
                    break;
                case "cancelAuth":  // 取消登录授权, data: {type: 'wechat|sina|qq'}
                    JSONObject jsonCancelAuth = new JSONObject(jsonData);
                    String typeCancelAuth = jsonCancelAuth.getString("type");
                    String platformNameCancelAuth = shareService.getType(typeCancelAuth);
                    shareService.logout(platformNameCancelAuth);
                    break;
                case "share":       // 分享消息, data: {type: 'wechat|sina|qq', title: '全国联名首单免5年佣金', img: 'xxx.png', content: '洗车还返现金哪！', url: 'https://www.sina.com', callbackFn: '1'}
                    JSONObject jsonShare = new JSONObject(jsonData);
                    // The whole parsed data object is handed to ShareService.
                    shareService.shareShow(jsonShare);
                    break;
                case "systemInfo":  // 系统信息, data: {}
                    returnInfo = SystemService.getSystemInfo(activity);
                    break;
                case "restartApp":  // 重启应用, data: {}
                    SystemService.restartApp();
                    break;
                case "reloadIndex": // 重新加载首页, data: {}
                    // Reloads through the WebView this bridge was built with.
                    SystemService.reloadIndex(webView);
                    break;
                case "quitWeb":       // 关闭当前页面, data: {}
                    activity.finish();
                    break;
                case "getData":     // 获取缓存数据, data: {data: '用户输入详细地址'}
                    break;
            }
        } catch (Exception e) {
            // Any parse error, missing key or service failure is printed and ignored, so the page
            // gets whatever returnInfo held at that point.
            e.printStackTrace();
        }

        // 返回内容可能含令牌，只记录长度
        Log.i("MyJavaScriptInterface", "returnInfo length: " + returnInfo.length());
        return returnInfo;
    }


    /**
     * Android 调 JS
     */
    public void callJs(final String script) {
        // 脚本可能含令牌，只记录长度
        Log.i("tianshan", "callJs length: " + script.length());
        // post queues the load to run later on the view's thread, rather than loading the script
        // directly from the calling thread; the script must be a javascript: URL to run as code.
        webView.post(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * 发送事件
     *
     * @param event
     * @param code
     * @param message
     */
    public void sendEvent(String event, int code, String message) {
        // Builds {event, data:{code, message}} and quotes it, so onTsEvent receives a JSON string
        // to parse rather than an object. For example, sendEvent("share", 0, "ok") loads
        // javascript: onTsEvent("{\"event\":\"share\",\"data\":{\"code\":0,\"message\":\"ok\"}}").
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("event", event);
            JSONObject jsonData = new JSONObject();
            jsonData.put("code", code);
            jsonData.put("message", message);
            jsonEvent.put("data", jsonData);
            String javascript = String.format(
                    "javascript: onTsEvent(%s)",
                    JSONObject.quote(jsonEvent.toString()));
            callJs(javascript);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
