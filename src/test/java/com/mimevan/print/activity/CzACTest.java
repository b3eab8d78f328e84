/*
 * Covers recharge through the my-center tab and through an order. The first test checks the four
 * options, the agreement gate, a WeChat attempt with WeChat not installed, an Alipay failure and,
 * once Alipay is told to pay, a success that opens the recharge orders. The server's records and
 * balance are then queried directly. The second test opens the agreement web view and checks that
 * a paid recharge started with the order extra finishes with RESULT_OK.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;
import com.mimevan.print.view.MyWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge; Alipay pays only when the test says so, the WeChat SDK finds no WeChat. */
@RunWith(RobolectricTestRunner.class)
public class CzACTest {

    @Test
    public void rechargeFromMyTab() throws Exception {
        JobTestSupport.signIn("13300030031");
        CzAC cz = MyCenterFmTest.open(R.id.ll_cz, CzAC.class).get();
        GridView grid = cz.findViewById(R.id.gv_paylist);
        JobTestSupport.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("充100元送20元", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_money)).getText().toString()
                + ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_gvie_money)).getText());
        // Without the agreement box ticked, pay only shows the read-the-agreement toast.
        cz.findViewById(R.id.btn_pay).performClick();
        assertEquals("请阅读协议后勾选已经阅读", ShadowToast.getTextOfLatestToast());
        cz.findViewById(R.id.cb_xy).performClick();
        // Selects the second option; the records checked below show it is the 30 yuan plus 3
        // option.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        cz.findViewById(R.id.btn_pay).performClick();
        // WeChat is the method used before Alipay is chosen; with no WeChat present its SDK ends
        // in the not-installed toast.
        JobTestSupport.idleUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        cz.findViewById(R.id.rd_ali).performClick();
        cz.findViewById(R.id.btn_pay).performClick();
        // Alipay fails unless payNextForTest was called first.
        JobTestSupport.idleUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()));
        PayTask.payNextForTest();
        cz.findViewById(R.id.btn_pay).performClick();
        JobTestSupport.idleUntil(cz::isFinishing);
        assertEquals(MyCzOrderAC.class.getName(), shadowOf(cz).getNextStartedActivity().getComponent().getClassName());
        // split minus one counts how often the option appears in the records: each of the three
        // attempts left a record. The balance of 33 matches only the one paid 30 plus its 3 bonus.
        assertEquals(3, JobTestSupport.call("POST", "recharge/records", new HashMap<>()).split("充值30元送3元").length - 1);
        assertTrue(JobTestSupport.call("POST", "user/balance", new HashMap<>()).contains("\"money\":33"));
    }

    @Test
    public void paidRechargeGoesBackToOrder() throws Exception {
        JobTestSupport.signIn("13300030032");
        // With the order extra, a successful payment returns RESULT_OK to the caller instead of
        // opening the recharge orders as in the first test.
        CzAC cz = Robolectric.buildActivity(CzAC.class, new Intent().putExtra("order", true)).setup().get();
        JobTestSupport.idleUntil(() -> ((GridView) cz.findViewById(R.id.gv_paylist)).getAdapter() != null);
        cz.findViewById(R.id.tv_xy).performClick();
        JobTestSupport.idleUntil(() -> shadowOf(cz).peekNextStartedActivity() != null);
        Intent web = shadowOf(cz).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("充值及打印服务协议", web.getStringExtra("title"));
        cz.findViewById(R.id.cb_xy).performClick();
        cz.findViewById(R.id.rd_ali).performClick();
        PayTask.payNextForTest();
        cz.findViewById(R.id.btn_pay).performClick();
        JobTestSupport.idleUntil(cz::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cz).getResultCode());
    }
}
