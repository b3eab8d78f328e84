package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.PrintHomeMainAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab and copying the service-account name; its helpers open the screens of the tab's rows (orders, coupons,
 * recharge, activities, feedback) as those rows do. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterFmTest {

    /** The home screen on the "my" tab, phone-state permission granted (the home tab asks for it). */
    public static ActivityController<PrintHomeMainAc> myTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<PrintHomeMainAc> c = Robolectric.buildActivity(PrintHomeMainAc.class).setup();
        c.get().findViewById(R.id.rd3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Taps a row of the "my" tab and starts the screen it asks for. */
    public static <T extends Activity> ActivityController<T> open(int rowId, Class<T> screen) {
        PrintHomeMainAc home = myTab().get();
        home.findViewById(rowId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** A finger drag on a pull-to-refresh view: down at the top (reload) or up at the end (more). */
    public static void pull(View v, boolean up) {
        ((PullToRefreshBase<?>) v).getRefreshableView().scrollTo(0, up ? 100000 : 0);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, up ? 0 : 1000, 0));
    }

    /** A recharge of the product on the server, paid if asked (what a paid payment leaves there). */
    public static void recharge(long product, boolean paid) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("payType", "aliAppPay");
        p.put("beeMoneyId", product);
        String no = JobTestSupport.call("POST", "recharge/pay", p).replaceAll(".*\"orderNo\":\"([^\"]+)\".*", "$1");
        p.clear();
        p.put("orderNo", no);
        p.put("resultStatus", "9000");
        if (paid) JobTestSupport.call("POST", "pay/sync", p);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileAndBalanceRefreshedOnResumeAndCopiesAccountName() throws Exception {
        JobTestSupport.signIn("13300030001");
        PreferenceUtil.putString("LOGINTYPE", "mobilewebwx");
        PreferenceUtil.putString("USERHEAD", JobTestSupport.server().baseUrl() + "common/getCaptchaImg?uid=head");
        ActivityController<PrintHomeMainAc> c = myTab();
        PrintHomeMainAc home = c.get();
        ImageView head = home.findViewById(R.id.head_image);
        JobTestSupport.idleUntil(() -> text(home, R.id.tv_page).equals("5")
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.default_error);
        assertEquals("用户0001 微信登录 v1.0 0 5", text(home, R.id.tv_wxname) + " " + text(home, R.id.tv_typename) + " "
                + text(home, R.id.tv_ver_tip) + " " + text(home, R.id.tv_money) + " " + text(home, R.id.tv_page));
        recharge(2, true);
        c.pause().resume();
        JobTestSupport.idleUntil(() -> text(home, R.id.tv_money).equals("33"));
        home.findViewById(R.id.ll_help).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("示例服务号", cm.getPrimaryClip().getItemAt(0).getText());
        assertEquals("已经复制公众号名称，微信搜索关注公众号，可反馈问题和建议！", ShadowToast.getTextOfLatestToast());
    }
}
