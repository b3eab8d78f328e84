/*
 * Signs in, opens my coupons from the my-center tab and waits for the list. It checks the two
 * coupons and the second row's amount, unit, description and validity text. It checks that a pull
 * reloads without adding rows, and that the title's right button opens the web view with the usage
 * note.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;
import com.mimevan.print.view.MyWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons (a pull reloads them) and the usage note. */
@RunWith(RobolectricTestRunner.class)
public class CouponACTest {

    @Test
    public void listsCouponsAndOpensUsageNote() throws Exception {
        JobTestSupport.signIn("13300030061");
        CouponAC ac = MyCenterFmTest.open(R.id.ll_coupon, CouponAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The four row fields are joined with single spaces and compared in one assertion.
        assertEquals("1 照片纸冲印券 新用户照片纸冲印券，可抵扣1张照片纸 有效期:2024-01-01-2099-12-31", MyOrderACTest.row(list, 1, R.id.tv_num) + " "
                + MyOrderACTest.row(list, 1, R.id.tv_unit) + " " + MyOrderACTest.row(list, 1, R.id.tv_desc) + " " + MyOrderACTest.row(list, 1, R.id.tv_time));
        PullToRefreshBase<?> sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, false);
        JobTestSupport.idleUntil(() -> !sv.isRefreshing());
        // Still two after the pull: the reload replaces the list rather than appending to it.
        assertEquals(2, list.getAdapter().getCount());
        ((TitleView) ac.findViewById(R.id.title)).getRightButton(0).performClick();
        // The web view starts only after main-looper work runs, so the test waits for it.
        JobTestSupport.idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent web = shadowOf(ac).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("优惠券使用说明", web.getStringExtra("title"));
        // Only a phrase of the note is checked, not its full text.
        assertTrue(web.getStringExtra("content").contains("过期作废"));
    }
}
