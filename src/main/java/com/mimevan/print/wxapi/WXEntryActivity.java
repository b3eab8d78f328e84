/*
 * Handles messages that the WeChat client sends into this app through ShareSDK's handler activity.
 * A request for an app message relaunches this app, and a shown message displays its extension
 * info as a toast.
 */
package com.mimevan.print.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 在该方法中处理微信客户端发出的向第三方应用请求app message
	 * </p>
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		//启动第三方应用
		Intent iLaunchMyself=getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Starts the package's own launch intent, which brings this app to the front.
		startActivity(iLaunchMyself);
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 此处用来接收从微信发送过来的消息
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extend messages carry extInfo, so a null message or any other media type is
		// ignored silently.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
