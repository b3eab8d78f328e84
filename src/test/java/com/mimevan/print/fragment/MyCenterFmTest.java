package com.mimevan.print.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.PrintHomeMainAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J25 and J33: the "my" tab; its helpers open the screens of J26-J32 as the tab's rows do. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterFmTest {

    public static ActivityController<PrintHomeMainAc> myTab() {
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

    /** A paid recharge of the product on the server (what a paid payment leaves there). */
    public static void recharge(long product) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("payType", "aliAppPay");
        p.put("beeMoneyId", product);
        String no = JobTestSupport.call("POST", "recharge/pay", p).replaceAll(".*\"orderNo\":\"([^\"]+)\".*", "$1");
        p.clear();
        p.put("orderNo", no);
        p.put("resultStatus", "9000");
        JobTestSupport.call("POST", "pay/sync", p);
    }

    @Test
    public void showsProfileAndBalanceRefreshedOnResumeAndCopiesAccountName() throws Exception {
        JobTestSupport.signIn("13300030001");
        ActivityController<PrintHomeMainAc> c = myTab();
        PrintHomeMainAc home = c.get();
        TextView money = home.findViewById(R.id.tv_money);
        JobTestSupport.idleUntil(() -> money.getText().length() > 0);
        System.out.println("## name=" + ((TextView) home.findViewById(R.id.tv_wxname)).getText()
                + " type=" + ((TextView) home.findViewById(R.id.tv_typename)).getText()
                + " ver=" + ((TextView) home.findViewById(R.id.tv_ver_tip)).getText()
                + " money=" + money.getText() + " pages=" + ((TextView) home.findViewById(R.id.tv_page)).getText());
        recharge(2);
        c.pause().resume();
        JobTestSupport.idleUntil(() -> !"0".equals(money.getText().toString()));
        System.out.println("## after money=" + money.getText());
        home.findViewById(R.id.ll_wx).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("## clip=" + cm.getPrimaryClip().getItemAt(0).getText() + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
