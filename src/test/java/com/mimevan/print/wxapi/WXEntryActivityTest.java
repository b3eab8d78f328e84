/*
 * Feeds WeChat SDK requests to the app's WeChat entry activity and checks how it reacts.
 * fromWechat() builds the message the SDK would deliver, routes it with MMessageActV2.send and
 * returns the recorded activity intent. A GetMessageFromWX request makes the entry activity open
 * the splash and finish. A ShowMessageFromWX request with app-extend content shows that content's
 * text as a toast. A separate test sends the WeChat refresh broadcast and looks in the log for the
 * SDK's signature-check failure as evidence that registration with the app id was attempted.
 */
package com.mimevan.print.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mimevan.print.view.WelComeAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat sends the app's entry activity for a request, built and checksummed by the served SDK. */
    private static Intent fromWechat(BaseReq req) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting this app's package makes send() address the app's own entry activity.
        args.targetPkgName = app.getPackageName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = new Bundle();
        // The request's fields go into the bundle through toBundle, along with the message token
        // key and value.
        req.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // send must succeed, otherwise no activity intent is recorded for the next line to return.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wechatRequestsOpenTheAppOrToast() {
        Intent get = fromWechat(new GetMessageFromWX.Req());
        assertEquals(WXEntryActivity.class.getName(), get.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
        assertEquals(WelComeAc.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        // The first argument is the extInfo text that the toast shows. The (String) null cast
        // selects the file-path constructor over the byte-array one.
        show.message = new WXMediaMessage(new WXAppExtendObject("来自微信的消息", (String) null));
        // This second request is only set up, and its effect is read from the toast.
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat(show)).setup();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshHandsTheAppIdToTheWechatSdk() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is delivered on the main looper, so the looper is drained before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean tried = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            // Registration fails the SDK's signature check in this environment, so this logged
            // failure shows that registration with the app id was attempted.
            tried |= l.msg.equals("register app failed for wechat app signature check failed");
        }
        assertTrue(tried);
    }
}
