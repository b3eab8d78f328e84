/*
 * Checks the recharge-record screen reached from the personal center. Its rows come from records
 * made on the server through MyCenterFmTest.recharge, ten to a page. Pull-up loads the next page
 * and pull-down reloads the first. Pull-up reports that nothing is left only after a page has come
 * back empty, or after the first load failed.
 */
package com.mimevan.print.activity;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Recharge records, ten a page, "等待支付" for unpaid ones; paging goes on until a page comes back empty. */
@RunWith(RobolectricTestRunner.class)
public class MyCzOrderACTest {

    @Test
    public void listsRecordsWithAmountOrWaitingForPayment() throws Exception {
        JobTestSupport.signIn("13300030041");
        // The second argument decides whether the record is paid. The unpaid one shows the waiting
        // text in the money column and an empty time.
        MyCenterFmTest.recharge(2, true);
        MyCenterFmTest.recharge(3, false);
        MyCzOrderAC ac = MyCenterFmTest.open(R.id.ll_mycz, MyCzOrderAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first, so row 0 is the later, unpaid recharge. Its time text is empty,
        // which is why the joined string ends in a space.
        assertEquals("充值50元送8元 等待支付 ", MyOrderACTest.row(list, 0, R.id.it_tv_name) + " "
                + MyOrderACTest.row(list, 0, R.id.it_tv_money) + " " + MyOrderACTest.row(list, 0, R.id.it_tv_time));
        assertEquals("充值30元送3元 30", MyOrderACTest.row(list, 1, R.id.it_tv_name) + " " + MyOrderACTest.row(list, 1, R.id.it_tv_money));
    }

    @Test
    public void pagesUntilAnEmptyPageThenSaysNoMore() throws Exception {
        JobTestSupport.signIn("13300030042");
        // Makes eleven records with amounts cycling through 1 to 4. Only the first, i = 0, is left
        // unpaid, and as the oldest it lands at row 10 on the second page.
        for (int i = 0; i < 11; i++) MyCenterFmTest.recharge(1 + i % 4, i > 0);
        MyCzOrderAC ac = MyCenterFmTest.open(R.id.ll_mycz, MyCzOrderAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        PullToRefreshBase<?> sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("等待支付", MyOrderACTest.row(list, 10, R.id.it_tv_money));
        MyCenterFmTest.pull(sv, true);
        JobTestSupport.idleUntil(() -> !sv.isRefreshing());
        // The second pull-up fetches an empty third page. That only records the end, so no message
        // appears yet.
        assertNotEquals("没有更多了!!", ShadowToast.getTextOfLatestToast());
        MyCenterFmTest.pull(sv, true);
        // The third pull-up answers at once without a request, which is why no wait comes before
        // this check.
        assertEquals("没有更多了!!", ShadowToast.getTextOfLatestToast());
        assertEquals(11, list.getAdapter().getCount());
        MyCenterFmTest.pull(sv, false);
        // Pull-down reloads only the first page, so the list drops back to ten rows.
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void pullUpAfterFailedFirstPageSaysNoMore() throws Exception {
        JobTestSupport.signIn("13300030043");
        String base = RunConstant.baseUrl;
        // Port 1 on localhost refuses the connection, so the first page load fails with a toast.
        // baseUrl is static and has to be restored for later tests.
        RunConstant.baseUrl = "http://127.0.0.1:1/";
        ShadowToast.reset();
        MyCzOrderAC ac = Robolectric.buildActivity(MyCzOrderAC.class).setup().get();
        JobTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        RunConstant.baseUrl = base;
        MyCenterFmTest.pull(ac.findViewById(R.id.sv_parent), true);
        assertEquals("没有更多了!!", ShadowToast.getTextOfLatestToast());
    }
}
