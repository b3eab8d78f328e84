/*
 * Exercises the account screen: opening it from the home screen's my tab, binding WeChat, logging
 * out through the confirm dialog, and handling an expired token. Helpers sign in a phone, build
 * the screen, find a dialog button by label and pick a started activity out of the queue. For
 * logout and expiry, the home screen is built alongside, so the tests can check that it finishes
 * too and that login is started.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen and binding WeChat, logging out, and an expired session sends the user to login. */
@RunWith(RobolectricTestRunner.class)
public class CenterAcTest {

    /**
     * Takes started intents from the queue until one targets the wanted class. Intents for other
     * classes are dropped along the way, so a later call cannot see them. If the queue runs out
     * first, it throws AssertionError.
     */
    private static Intent next(Activity from, Class<?> wanted) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(wanted.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + wanted.getName());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * answers null if there is none. Used to press dialog buttons by their label.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static CenterAc center(String phone) throws Exception {
        JobTestSupport.signIn(phone);
        return Robolectric.buildActivity(CenterAc.class).setup().get();
    }

    private static void bindWechat(CenterAc ac) throws Exception {
        ShadowToast.reset();
        ac.findViewById(R.id.tv_bind).performClick();
        // Stops on either outcome: a toast means the bind was refused, the bound label means it
        // succeeded.
        JobTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || "已绑定微信".equals(((TextView) ac.findViewById(R.id.tv_bind)).getText().toString()));
    }

    @Test
    public void accountFromMyTabShowsUserAndBindsWechat() throws Exception {
        JobTestSupport.signIn("13500000031");
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        home.findViewById(R.id.rd3).performClick();
        // Runs the pending work from the tab switch, so the row clicked next belongs to the tab
        // now shown.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_center).performClick();
        CenterAc ac = Robolectric.buildActivity(CenterAc.class, next(home, CenterAc.class)).setup().get();
        assertEquals("用户0031", ((TextView) ac.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13500000031", ((TextView) ac.findViewById(R.id.tv_phone)).getText().toString());

        HashMap<String, Object> res = new HashMap<>();
        res.put("unionid", "union-wx-j5-d");
        ShareSDK.setTestAccount(Wechat.NAME, "wx-j5-d", "微信丁", "http://127.0.0.1/d.png", "t", res);
        bindWechat(ac);
        assertEquals("true", PreferenceUtil.getString("isBindWx", null));

        // The flag is removed first, so the assertNull below shows the second account's refused
        // bind did not write it. The same WeChat test account is still in place, which is why the
        // server refuses it.
        PreferenceUtil.remove(ac, "isBindWx");
        CenterAc other = center("13500000032");
        bindWechat(other);
        assertEquals("此微信已经绑定账号，请切换微信账号重试！", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtil.getString("isBindWx", null));
    }

    @Test
    public void logoutConfirmClearsSessionAndShowsLogin() throws Exception {
        CenterAc ac = center("13500000033");
        // Built only so the test can check that logout also finishes the home screen.
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        ac.findViewById(R.id.btn_exit_login).performClick();
        // Cancel must leave the session alone, as the stored phone shows.
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "取消").performClick();
        assertEquals("13500000033", PreferenceUtil.getString("phone", null));

        ac.findViewById(R.id.btn_exit_login).performClick();
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定").performClick();
        // The confirm path clears every one of these session keys.
        for (String key : new String[]{"userId", "token", "phone", "userName", "LOGINTYPE"}) {
            assertNull(key, PreferenceUtil.getString(key, null));
        }
        assertTrue(ac.isFinishing());
        assertTrue(home.isFinishing());
        next(ac, LoginPhoneAc.class);
    }

    @Test
    public void expiredSessionClearsUserAndShowsLogin() throws Exception {
        JobTestSupport.signIn("13500000034");
        // An unusable token, so the home screen's request gets the expired-session answer.
        PreferenceUtil.putString("token", "expired");
        CenterAc ac = Robolectric.buildActivity(CenterAc.class).setup().get();
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        // Waits on the home screen, because it is the one that starts login after the expiry
        // toast.
        JobTestSupport.idleUntil(home::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtil.getString("userId", null));
        assertTrue(ac.isFinishing());
        next(home, LoginPhoneAc.class);
    }
}
