package com.mimevan.print.activity;

import android.view.View;
import android.widget.ListView;

import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** J30: recharge records, ten a page, "等待支付" for unpaid ones. */
@RunWith(RobolectricTestRunner.class)
public class MyCzOrderACTest {

    @Test
    public void pagesRecordsUntilAnEmptyPage() throws Exception {
        JobTestSupport.signIn("13300030041");
        for (int i = 0; i < 10; i++) MyCenterFmTest.recharge(1 + i % 4);
        Map<String, Object> p = new HashMap<>();
        p.put("payType", "wxAppPay");
        p.put("beeMoneyId", 3);
        JobTestSupport.call("POST", "recharge/pay", p);
        MyCzOrderAC ac = MyCenterFmTest.open(R.id.ll_mycz, MyCzOrderAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        System.out.println("## count=" + list.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            System.out.println("## " + MyOrderACTest.row(list, i, R.id.it_tv_name) + " " + MyOrderACTest.row(list, i, R.id.it_tv_money) + " " + MyOrderACTest.row(list, i, R.id.it_tv_time));
        View sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        MyCenterFmTest.pull(sv, true);
        JobTestSupport.idleUntil(() -> !((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) sv).isRefreshing());
        System.out.println("## count2=" + list.getAdapter().getCount() + " toast=" + ShadowToast.getTextOfLatestToast());
        MyCenterFmTest.pull(sv, true);
        System.out.println("## toast=" + ShadowToast.getTextOfLatestToast());
        MyCenterFmTest.pull(sv, false);
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
    }
}
