/*
 * Bridges the web page to the social SDK for third-party login, logout and sharing. login either
 * reuses an authorization that is still valid or starts the SDK login flow. Both paths end in
 * callLoginJs, which reads the account stored by the SDK for that platform and sends it as an
 * AUTH_GET event. A cancelled login sends AUTH_ABORT instead. shareShow opens a one-key share
 * dialog, either for a screenshot of the web view or for text, link, title and an optional image
 * taken from the request.
 */
package com.mimevan.print.service.share;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.mimevan.androidbase.share.LoginCallback;
import com.mimevan.androidbase.share.ShareLoginHandler;
import com.mimevan.androidbase.common.share.UserInfo;
import com.mimevan.print.view.MyWebview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareService {


  private Context mContext;

  public ShareService(Context context) {
    this.mContext = context;
  }

  /**
   * Only the event name is sent; the message has no data field.
   */
  private void callCancelJs() {

    JSONObject dataObj = new JSONObject();
    try {
      JSONObject responseDialogObj = new JSONObject();
      responseDialogObj.put("event", "AUTH_ABORT");
      String data = "javascript: onTsEvent(" + JSONObject.quote(responseDialogObj.toString()) + ")";
      MyWebview.mJavaScriptInterface.callJs(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads headImage, name, openid and access_token from the SDK's stored account for platformName.
   * It depends on authorization having completed for that platform.
   */
  private void callLoginJs(String platformName) {

    String gender = ShareSDK.getPlatform(platformName).getDb().getUserGender();
    String headImage = ShareSDK.getPlatform(platformName).getDb().getUserIcon();
    String name = ShareSDK.getPlatform(platformName).getDb().getUserName();
    String openid = ShareSDK.getPlatform(platformName).getDb().getUserId();
    String token = ShareSDK.getPlatform(platformName).getDb().getToken();

    JSONObject dataObj = new JSONObject();
    try {
      dataObj.put("headImage", headImage);
      dataObj.put("name", name);
      dataObj.put("openid", openid);
      dataObj.put("access_token", ShareSDK.getPlatform(platformName).getDb().getToken());
      JSONObject responseDialogObj = new JSONObject();
      responseDialogObj.put("event", "AUTH_GET");
      responseDialogObj.put("data", dataObj);
      String data = "javascript: onTsEvent(" + JSONObject.quote(responseDialogObj.toString()) + ")";
      MyWebview.mJavaScriptInterface.callJs(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps the page's open-platform names to SDK platform names: "WXOpen" becomes "Wechat" and
   * "QQOpen" becomes "QQ". Any other value, including null, is returned unchanged.
   */
  public String getType(String type) {
    if ("WXOpen".equals(type)) {
      type = "Wechat";
    } else if ("QQOpen".equals(type)) {
      type = "QQ";
    }
    return type;
  }

  /**
   * type is passed to the SDK as the platform name exactly as given, so it must already be an SDK
   * name and not a value such as "WXOpen".
   */
  @JavascriptInterface
  public void login(final String type) {
    ShareLoginHandler loginHandler = new ShareLoginHandler();
    loginHandler.setPlatformName(type);
    // 设置登录消息接收
    loginHandler.setLoginListener(new LoginCallback() {
      public boolean onRegister(UserInfo userInfo) {
        userInfo.toString();
        throw new NullPointerException();
      }

      @Override
      public boolean onLogin(String verifyCode, final HashMap<String, Object> mapId2user) {
        // verifyCode is only logged. The profile sent to the page is read from the platform's
        // stored account, not from mapId2user.
        Log.d("shareSDK", " login UserInfo =" + verifyCode);
        callLoginJs(type);
        return true;
      }

      @Override
      public boolean onCancel() {
        callCancelJs();
        return true;
      }
    });
    // If already authorized, the login UI is skipped and the stored profile is reported at once.
    // In that case the listener set above is never triggered.
    boolean isValid = ShareSDK.getPlatform(type).isAuthValid();
    if (isValid) {
      String userId = ShareSDK.getPlatform(type).getDb().getUserId();
      callLoginJs(type);
      Log.i("orangelife", userId);
    } else {
      loginHandler.login(mContext);
    }
  }

  /**
   * Removes the stored authorization only when one is valid; otherwise nothing happens.
   */
  public void logout(String type) {
    if (ShareSDK.getPlatform(type).isAuthValid()) {
      ShareSDK.getPlatform(type).removeAccount(true);
    }
  }

  /**
   * Expected request keys are an optional boolean "isShot" and, when that is false or absent, the
   * strings "content", "url" and "title". getString throws if any of those three is missing.
   * "image" is optional.
   */
  public void shareShow(JSONObject request) throws Exception {

    boolean isShot = false;

    if (request.has("isShot")) {
      isShot = request.getBoolean("isShot");
    }

    OnekeyShare oks = new OnekeyShare();
    oks.setTheme(OnekeyShareTheme.CLASSIC);
    oks.setDialogMode();

    //关闭sso授权
    oks.disableSSOWhenAuthorize();

    if (isShot) {

      Context context = mContext;
      // Peels off ContextWrapper layers until an Activity is reached. The result is used only if
      // it is a MyWebview; otherwise no view is attached to the share.
      while (!(context instanceof Activity)
          && context instanceof ContextWrapper) {
        context = ((ContextWrapper) context).getBaseContext();
      }

      MyWebview webview = null;

      if (context instanceof MyWebview) {
        webview = (MyWebview) context;
      }

      if (webview != null) {
        oks.setViewToShare(webview.getWv());
      }
    } else {
      final String text = request.getString("content");
      final String url = request.getString("url");
      final String title = request.getString("title");
      Object imageObj = request.opt("image");
      // opt returns null for an absent key, which skips the image. A present value is cast, so it
      // must be a string.
      if (imageObj != null) {
        String image = (String) imageObj;
        oks.setImageUrl(image);
      }
      oks.setTitleUrl(url);
      oks.setUrl(url);
      oks.setTitle(title);
      oks.setText(text);
      oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

          // For this platform the separate link is cleared and folded into the text as 【title】
          // followed by the content and then the url. For example, title "A", content "B" and url
          // "u" give "【A】Bu".
          if (platform.getName().equals("SinaWeibo")) {
            paramsToShare.setUrl(null);
            paramsToShare.setText("【" + title + "】" + text + url);
          }
        }
      });
    }

    oks.show(mContext);
  }

}
