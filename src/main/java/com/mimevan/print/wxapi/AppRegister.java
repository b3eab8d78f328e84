/*
 * Registers this app with the WeChat SDK each time the broadcast arrives, using the app id from
 * WxConstants.
 */
package com.mimevan.print.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimevan.print.constant.WxConstants;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created with a null app id, so the id is supplied only by the registerApp call below.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context,null);
        wxApi.registerApp(WxConstants.wxAppId);

    }
}
