package com.mimevan.print.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mimevan.print.view.WelComeAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatRequestsOpenTheAppOrToast() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        assertEquals(WelComeAc.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "来自微信的消息";
        msg.mediaObject = ext;
        entry.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshHandsTheAppIdToTheWechatSdk() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean tried = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            tried |= l.msg.equals("register app failed for wechat app signature check failed");
        }
        assertTrue(tried);
    }
}
