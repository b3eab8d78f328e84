package com.mimevan.print.wxapi;

import a.c.b.a.g.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimevan.print.constant.WxConstants;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        a.c.b.a.g.a_2 ymWechat = d.a(context,null);
        ymWechat.a(WxConstants.wxAppId);

    }
}
