/*
 * Drives the login screen under Robolectric against the shared test server. The phone path goes
 * through the get-code button, the captcha popup, the SMS code, the agreement box and the login
 * button, and each refusal along the way is checked by its toast. captchaAndSms is the shared step
 * that gets past the captcha and starts the SMS countdown. login builds a fresh, fully started
 * screen on every call. The WeChat path runs through ShareSDK's test account, which is cleared
 * before every test, so a first WeChat login ends without an account.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.CaptchaPopup;
import com.mimevan.print.view.MyWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import printserver.PrintServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + SMS login, and WeChat login (cancel path; unbound account goes to BindPhoneAc). */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneAcTest {

    @Before
    public void setUp() throws Exception {
        // Fetched before each test so the shared test server is in place before any screen is
        // built.
        JobTestSupport.server();
        // With the WeChat test account cleared before each test, a WeChat login finds no account
        // unless the test sets one, as the WeChat test does for its second attempt.
        ShareSDK.setTestAccount(Wechat.NAME, null, null, null, null, null);
    }

    /** Opens the captcha popup with the get-code button and confirms it with the server's code (or the given wrong one). */
    static void captchaAndSms(BaseAc ac, Button getCode, CaptchaPopup popup, String imgCode) throws Exception {
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertTrue(popup.isShowing());
        // The popup's private captcha id is read by reflection because it is the key PrintServer
        // uses to hand back the code it issued for this popup.
        String uid = ReflectionHelpers.getField(popup, "captchaUid");
        ImageView image = popup.getContentView().findViewById(R.id.iv_code);
        // Waits until the server has issued the code and the image is shown, so the text typed
        // next answers the captcha actually on screen.
        JobTestSupport.idleUntil(() -> PrintServer.captchaCode(uid) != null && image.getDrawable() != null);
        ((EditText) popup.getContentView().findViewById(R.id.ed_code)).setText(imgCode != null ? imgCode : PrintServer.captchaCode(uid));
        // Clearing toasts lets the wait below tell a fresh error toast from an older one.
        ShadowToast.reset();
        popup.getContentView().findViewById(R.id.btn_two).performClick();
        assertFalse(popup.isShowing());
        // Ends on either outcome: a disabled get-code button means the SMS went out and the
        // countdown runs, while a toast means the captcha was refused.
        JobTestSupport.idleUntil(() -> !getCode.isEnabled() || ShadowToast.getTextOfLatestToast() != null);
    }

    static LoginPhoneAc login() {
        // Each call builds a new activity through its whole start-up, so a test can check what a
        // second entry to the screen sees.
        return Robolectric.buildActivity(LoginPhoneAc.class).setup().get();
    }

    @Test
    public void phoneLoginStoresSessionAndOpensHome() throws Exception {
        String phone = "13500000001";
        LoginPhoneAc ac = login();
        ac.phoneEdit.setText(phone);
        captchaAndSms(ac, ac.getCodeButton, ac.captchaDialog, null);
        // Right after sending, the button shows the full 60-second countdown.
        assertEquals("60秒后重新获取", ac.getCodeButton.getText().toString());
        // the countdown goes on when the screen is entered again
        assertFalse(login().getCodeButton.isEnabled());

        // The SMS code the server recorded for this phone is used as the login code.
        ac.codeEdit.setText(PrintServer.lastSmsCode(phone));
        ac.agreeCheckBox.setChecked(true);
        ac.loginButton.performClick();
        // Login goes to the server asynchronously, and the screen finishing marks success.
        JobTestSupport.idleUntil(ac::isFinishing);
        assertEquals(PrintHomeMainAc.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(PreferenceUtil.getString("userId", null));
        assertNotNull(PreferenceUtil.getString("token", null));
        assertEquals(phone, PreferenceUtil.getString("phone", null));
        // The stored user name ends in the last four digits of the phone: 0001 for 13500000001.
        assertEquals("用户0001", PreferenceUtil.getString("userName", null));
        assertEquals("mobileweb", PreferenceUtil.getString("LOGINTYPE", null));
        // The flag is stored as the string false, not as a boolean.
        assertEquals("false", PreferenceUtil.getString("isBindWx", null));
    }

    @Test
    public void phoneLoginChecksAndServerMessages() throws Exception {
        LoginPhoneAc ac = login();
        ac.getCodeButton.performClick();
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the format check, so the captcha popup never opens.
        ac.phoneEdit.setText("1350000");
        ac.getCodeButton.performClick();
        assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(ac.captchaDialog.isShowing());

        ac.phoneEdit.setText("13500000002");
        ac.getCodeButton.performClick();
        // Confirming with an empty captcha field keeps the popup open.
        ac.captchaDialog.getContentView().findViewById(R.id.btn_two).performClick();
        assertEquals("请输入图形验证码！", ShadowToast.getTextOfLatestToast());
        assertTrue(ac.captchaDialog.isShowing());
        ac.captchaDialog.dismiss();
        // A wrong captcha gets the server's refusal toast and leaves the button enabled, because
        // no countdown started.
        captchaAndSms(ac, ac.getCodeButton, ac.captchaDialog, "0000");
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(ac.getCodeButton.isEnabled());

        ac.codeEdit.setText("000000");
        ac.loginButton.performClick();
        // The unchecked agreement box stops the login before any request is sent.
        assertEquals("请阅读协议后，同意协议后登陆", ShadowToast.getTextOfLatestToast());
        ac.agreeCheckBox.setChecked(true);
        ShadowToast.reset();
        ac.loginButton.performClick();
        // Because toasts were reset, this wait ends only on the server's answer to the wrong SMS
        // code.
        JobTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(ac.isFinishing());

        ac.agreementText.performClick();
        Intent web = shadowOf(ac).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.print.example/privacy.html", web.getExtras().getString("url"));
    }

    @Test
    public void wechatLoginCancelledThenUnboundGoesToBindPhone() throws Exception {
        LoginPhoneAc ac = login();
        ac.agreeCheckBox.setChecked(true);
        ac.wxLoginLayout.performClick();
        // The progress dialog shows as soon as WeChat login starts. It hides when the login ends
        // without an account, and nothing is started.
        assertTrue(ac.isProgressDialogShow());
        JobTestSupport.idleUntil(() -> !ac.isProgressDialogShow());
        assertNull(shadowOf(ac).getNextStartedActivity());

        HashMap<String, Object> res = new HashMap<>();
        res.put("unionid", "union-j5-login");
        // The extra map carries the unionid, which is stored alongside the openId.
        ShareSDK.setTestAccount(Wechat.NAME, "wx-j5-login", "微信甲", "http://127.0.0.1/head.png", "t", res);
        ac.wxLoginLayout.performClick();
        JobTestSupport.idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
        // No phone is bound to this WeChat account, so the screen opens BindPhoneAc and stays open
        // instead of finishing.
        assertEquals(BindPhoneAc.class.getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        assertEquals("wx-j5-login", PreferenceUtil.getString("openId", null));
        assertEquals("union-j5-login", PreferenceUtil.getString("unionId", null));
        assertFalse(ac.isFinishing());
    }
}
