/*
 * Sets up paid orders for a user, opens my orders and starts the comment screen from the second
 * row's comment button. It checks that the comment screen shows that order's number, document and
 * printer, and its five tags. It then rates three stars, picks two tags, adds text and submits.
 * After the order list is paused and resumed, the same row shows three lit stars and its comment
 * button is gone.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Comment on a paid order from my orders; the order then shows its stars. */
@RunWith(RobolectricTestRunner.class)
public class CommentACTest {

    @Test
    public void commentsOnPaidOrderThenListShowsStars() throws Exception {
        MyOrderACTest.orders("13300030021", 3, 2);
        ActivityController<MyOrderAC> orders = MyCenterFmTest.open(R.id.ll_myorder, MyOrderAC.class);
        ListView list = orders.get().findViewById(R.id.subjectlist_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        // The comment button of the second row starts the comment screen with that order; the
        // intent is then read from the orders activity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_no).performClick();
        Intent next = shadowOf(orders.get()).getNextStartedActivity();
        CommentAC comment = Robolectric.buildActivity(CommentAC.class, next).setup().get();
        View submit = comment.findViewById(R.id.btn_submit);
        // Waiting for submit to become enabled, rather than a fixed delay, before reading the
        // order details.
        JobTestSupport.idleUntil(submit::isEnabled);
        // The order number must match the one the list row shows.
        assertEquals(MyOrderACTest.row(list, 1, R.id.it_tv_order), ((TextView) comment.findViewById(R.id.it_tv_order)).getText().toString());
        assertEquals("文档2 图书馆一楼打印机", ((TextView) comment.findViewById(R.id.it_tv_name)).getText() + " " + ((TextView) comment.findViewById(R.id.it_tv_num)).getText());
        ViewGroup tags = comment.findViewById(R.id.id_flowlayout);
        assertEquals(5, tags.getChildCount());
        assertEquals("打印清晰", ((TextView) tags.getChildAt(0)).getText().toString());
        // Third star gives a rating of 3; tags at positions 0 and 2 are selected.
        comment.findViewById(R.id.iv_star3).performClick();
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        ((TextView) comment.findViewById(R.id.ed_centext)).setText("很清晰");
        submit.performClick();
        JobTestSupport.idleUntil(comment::isFinishing);
        assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
        // Pause and resume make the list fetch again, so the wait below sees the commented state.
        orders.pause().resume();
        JobTestSupport.idleUntil(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.ll_yes).getVisibility() == View.VISIBLE);
        View row = list.getAdapter().getView(1, null, list);
        int[] stars = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
        // With rating 3, indexes 0 to 2 use the selected drawable and 3 and 4 the unselected one:
        // i=2 is selected, i=3 is not.
        for (int i = 0; i < 5; i++)
            assertEquals(i < 3 ? R.drawable.select_satrt : R.drawable.no_select_start,
                    shadowOf(((ImageView) row.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.tv_no).getVisibility());
    }
}
