/*
 * Signs in with WeChat through a ShareSDK test account on the login screen; an account with no
 * phone lands on the phone-binding screen. There the test requests a captcha and SMS code, reads
 * the code the print server recorded for the phone and submits it. One test checks that a
 * successful bind stores the session and that a later WeChat login with the same account goes
 * straight to home. The other checks that a phone already bound elsewhere is refused, that a
 * malformed number fails the local check, and that back returns to login.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import printserver.PrintServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone to a new WeChat login (reached from the WeChat login), then the bound login's path straight to home. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneAcTest {

    /** WeChat login on the login screen with the given account; answers the screen it opened. */
    private static Intent wechatLogin(String openid) throws Exception {
        JobTestSupport.server();
        HashMap<String, Object> res = new HashMap<>();
        // The unionid is derived from the openid, so each openid stands for its own account:
        // "wx-j5-a" gives "union-wx-j5-a".
        res.put("unionid", "union-" + openid);
        ShareSDK.setTestAccount(Wechat.NAME, openid, "微信" + openid, "http://127.0.0.1/" + openid + ".png", "t", res);
        LoginPhoneAc login = LoginPhoneAcTest.login();
        // Clears the starts left by login(), so the intent returned below is the one the WeChat
        // click caused.
        shadowOf(login).clearNextStartedActivities();
        login.agreeCheckBox.setChecked(true);
        login.wxLoginLayout.performClick();
        // peek leaves the intent queued, so getNextStartedActivity can still return it.
        JobTestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static BindPhoneAc bind(String openid, String phone) throws Exception {
        Intent next = wechatLogin(openid);
        assertEquals(BindPhoneAc.class.getName(), next.getComponent().getClassName());
        BindPhoneAc ac = Robolectric.buildActivity(BindPhoneAc.class, next).setup().get();
        ac.phoneEdit.setText(phone);
        // A disabled code button means a countdown is still running; sixty seconds of main-looper
        // time let it be pressed again.
        if (!ac.getCodeButton.isEnabled()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        LoginPhoneAcTest.captchaAndSms(ac, ac.getCodeButton, ac.captchaDialog, null);
        // The SMS request must disable the button, which shows the request was accepted.
        assertFalse(ac.getCodeButton.isEnabled());
        ac.codeEdit.setText(PrintServer.lastSmsCode(phone));
        // Clears earlier toasts so the wait below stops only on a toast from this bind.
        ShadowToast.reset();
        ac.bindButton.performClick();
        // Stops on either outcome: a successful bind finishes the screen, a refusal shows a toast;
        // callers assert which one happened.
        JobTestSupport.idleUntil(() -> ac.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return ac;
    }

    @Test
    public void bindPhoneThenWechatLoginGoesHome() throws Exception {
        BindPhoneAc ac = bind("wx-j5-a", "13500000011");
        assertTrue(ac.isFinishing());
        assertEquals(PrintHomeMainAc.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        // Kept to show that the second login below reuses the same account.
        String userId = PreferenceUtil.getString("userId", null);
        assertEquals("13500000011", PreferenceUtil.getString("phone", null));
        assertEquals("mobilewebwx", PreferenceUtil.getString("LOGINTYPE", null));
        assertEquals("true", PreferenceUtil.getString("isBindWx", null));

        // Removing userId signs the user out locally, so the second WeChat login must get it back
        // from the server; an equal userId proves the existing account was found.
        PreferenceUtil.remove(ac, "userId");
        assertEquals(PrintHomeMainAc.class.getName(), wechatLogin("wx-j5-a").getComponent().getClassName());
        assertEquals(userId, PreferenceUtil.getString("userId", null));
        assertEquals("http://127.0.0.1/wx-j5-a.png", PreferenceUtil.getString("USERHEAD", null));
    }

    @Test
    public void phoneBoundElsewhereIsRefusedAndBackGoesToLogin() throws Exception {
        bind("wx-j5-b", "13500000012");
        // A second WeChat account binding the same phone gets the already-bound message, and the
        // screen stays open.
        BindPhoneAc ac = bind("wx-j5-c", "13500000012");
        assertEquals("该手机号已被绑定账号", ShadowToast.getTextOfLatestToast());
        assertFalse(ac.isFinishing());

        // A number starting with 2 fails the local format check before any request, so the toast
        // can be read without idling.
        ac.phoneEdit.setText("23500000012");
        ac.getCodeButton.performClick();
        assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ac.findViewById(R.id.left_btn)).getChildAt(0).performClick();
        // Back both finishes the binding screen and starts the login screen.
        assertTrue(ac.isFinishing());
        assertEquals(LoginPhoneAc.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
    }
}
