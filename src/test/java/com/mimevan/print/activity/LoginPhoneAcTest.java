package com.mimevan.print.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import printserver.PrintServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneAcTest {

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.err;
        JobTestSupport.server();
        LoginPhoneAc ac = Robolectric.buildActivity(LoginPhoneAc.class).setup().get();
        ac.phoneEdit.setText("13500000001");
        ac.getCodeButton.performClick();
        assertTrue(ac.captchaDialog.isShowing());
        View pop = ac.captchaDialog.getContentView();
        String uid = ReflectionHelpers.getField(ac.captchaDialog, "captchaUid");
        JobTestSupport.idleUntil(() -> PrintServer.captchaCode(uid) != null);
        ImageView iv = pop.findViewById(R.id.iv_code);
        System.err.println("drawable " + iv.getDrawable());
        ((EditText) pop.findViewById(R.id.ed_code)).setText(PrintServer.captchaCode(uid));
        pop.findViewById(R.id.btn_two).performClick();
        System.err.println("after confirm: showing " + ac.captchaDialog.isShowing() + " toast " + ShadowToast.getTextOfLatestToast());
        JobTestSupport.idleUntil(() -> !ac.getCodeButton.isEnabled() || ShadowToast.getTextOfLatestToast() != null);
        System.err.println("button " + ac.getCodeButton.getText() + " toast " + ShadowToast.getTextOfLatestToast());
        ac.codeEdit.setText(PrintServer.lastSmsCode("13500000001"));
        ac.agreeCheckBox.setChecked(true);
        ac.loginButton.performClick();
        JobTestSupport.idleUntil(() -> ac.isFinishing() || ShadowToast.shownToastCount() > 0);
        System.err.println("login toast " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(ac).getNextStartedActivity();
        System.err.println("next " + next + " prefs " + PreferenceUtil.getString("userId", null) + " " + PreferenceUtil.getString("token", null)
                + " " + PreferenceUtil.getString("phone", null) + " " + PreferenceUtil.getString("userName", null) + " " + PreferenceUtil.getString("LOGINTYPE", null) + " " + PreferenceUtil.getString("isBindWx", null));
    }
}
