/*
 * Signs in, opens the activities screen from the my-center tab and waits for the first page to
 * load. It checks there are two rows and that clicking the second opens the web view with that
 * row's title and URL. A first pull fetches the next page, which comes back empty; the second pull
 * then shows the no-more toast and the list still has two rows.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;
import com.mimevan.print.view.MyWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The activities, paged until a page comes back empty; a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityACTest {

    @Test
    public void listsActivitiesOpensOneAndStopsAfterAnEmptyPage() throws Exception {
        JobTestSupport.signIn("13300030051");
        ActivityAC ac = MyCenterFmTest.open(R.id.ll_activity, ActivityAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        // Waiting for the adapter instead of a fixed delay, so the count is read only after the
        // first page arrives.
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks the second row (position 1); getView builds that row's view for the click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = shadowOf(ac).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("充值送密币 http://www.print.example/activity/cz.html", web.getStringExtra("title") + " " + web.getStringExtra("url"));
        PullToRefreshBase<?> sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        // The second pull must wait for the first to finish refreshing, or it would not start a
        // new request.
        JobTestSupport.idleUntil(() -> !sv.isRefreshing());
        MyCenterFmTest.pull(sv, true);
        assertEquals("没有更多了!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
    }
}
