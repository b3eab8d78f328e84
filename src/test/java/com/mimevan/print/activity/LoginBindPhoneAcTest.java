/*
 * Registers a phone: the code request goes to the print server, and a simulated incoming SMS
 * carries the code, which the screen fills in itself before registering. A successful registration
 * returns RESULT_OK and stores the phone and a positive user id. The second test walks the local
 * field checks in order and then a well-formed but wrong code, whose server message is shown while
 * the screen stays open.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Intent;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import printserver.PrintServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a phone with an SMS code (the code filled from the incoming SMS); field checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginBindPhoneAcTest {

    /** An incoming SMS (GSM deliver PDU, UCS-2 text) as the system broadcasts it. */
    private static Intent sms(String text) {
        // One PDU is built from fixed header bytes, a byte holding the body length and the
        // UTF-16BE body. write(int) keeps only the low eight bits, so the body must stay under 256
        // bytes: 20 characters give 40.
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        for (int b : new int[]{0, 4, 4, 0x81, 0x01, 0x96, 0, 8, 0x52, 0x21, 0x61, 0x81, 0x42, 0, 0, body.length}) {
            p.write(b);
        }
        p.write(body, 0, body.length);
        // Sent with pdus and format extras, the way the platform's SMS broadcast carries them.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{p.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void registerWithCodeFromSms() throws Exception {
        JobTestSupport.server();
        String phone = "13500000021";
        LoginBindPhoneAc ac = Robolectric.buildActivity(LoginBindPhoneAc.class, new Intent()).setup().get();
        ac.phoneEdit.setText(phone);
        ac.captchaButton.performClick();
        // The captcha button is disabled as soon as it is clicked, before the server answers.
        assertFalse(ac.captchaButton.isEnabled());
        // Waits until the server has recorded a code for this phone before reading it.
        JobTestSupport.idleUntil(() -> PrintServer.lastSmsCode(phone) != null);
        String code = PrintServer.lastSmsCode(phone);
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Verify: 您的验证码为" + code + "，请勿泄露。"));
        // The code is taken from the broadcast text; the test waits until the code field holds
        // exactly that code.
        JobTestSupport.idleUntil(() -> code.equals(ac.codeEdit.getText().toString()));

        ac.registerButton.performClick();
        JobTestSupport.idleUntil(ac::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ac).getResultCode());
        assertEquals(phone, PreferenceUtil.getString("phone", null));
        // userId defaults to "0", so a missing id fails the check that it is positive.
        assertTrue(Long.parseLong(PreferenceUtil.getString("userId", "0")) > 0);
    }

    @Test
    public void registerChecksAndServerMessages() throws Exception {
        JobTestSupport.server();
        LoginBindPhoneAc ac = Robolectric.buildActivity(LoginBindPhoneAc.class).setup().get();
        ac.phoneEdit.setText("13500000022");
        // Empty code gives the incomplete message; with code "12" the code format message follows.
        ac.registerButton.performClick();
        assertEquals("请输入完整信息!", ShadowToast.getTextOfLatestToast());
        ac.codeEdit.setText("12");
        ac.registerButton.performClick();
        assertEquals("验证码格式不正确!", ShadowToast.getTextOfLatestToast());
        // With both the 9-digit phone and code "12" bad, the phone message wins, so the phone is
        // checked before the code.
        ac.phoneEdit.setText("135000000");
        ac.registerButton.performClick();
        assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());
        ac.captchaButton.performClick();
        assertEquals("手机格式不正确!", ShadowToast.getTextOfLatestToast());
        // A bad phone is refused locally, so the button stays enabled.
        assertTrue(ac.captchaButton.isEnabled());

        ac.phoneEdit.setText("13500000022");
        ac.codeEdit.setText("000000");
        // Clears earlier toasts, so the wait stops on the server's reply to this attempt.
        ShadowToast.reset();
        ac.registerButton.performClick();
        JobTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(ac.isFinishing());
    }
}
