package com.mimevan.print.activity;

import android.content.Intent;
import android.widget.ListView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J28: my coupons and the usage note. */
@RunWith(RobolectricTestRunner.class)
public class CouponACTest {

    @Test
    public void listsCouponsAndOpensUsageNote() throws Exception {
        JobTestSupport.signIn("13300030061");
        CouponAC ac = MyCenterFmTest.open(R.id.ll_coupon, CouponAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        System.out.println("## count=" + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("## " + MyOrderACTest.row(list, i, R.id.tv_num) + " " + MyOrderACTest.row(list, i, R.id.tv_unit) + " " + MyOrderACTest.row(list, i, R.id.tv_desc) + " " + MyOrderACTest.row(list, i, R.id.tv_time));
        ((TitleView) ac.findViewById(R.id.title)).getRightButton(0).performClick();
        JobTestSupport.idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent web = shadowOf(ac).getNextStartedActivity();
        System.out.println("## web=" + web + " " + web.getExtras());
    }
}
