package com.mimevan.print.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** J31: the activities list; a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityACTest {

    @Test
    public void listsActivitiesAndOpensOne() throws Exception {
        JobTestSupport.signIn("13300030051");
        ActivityAC ac = MyCenterFmTest.open(R.id.ll_activity, ActivityAC.class).get();
        ListView list = ac.findViewById(R.id.list_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        System.out.println("## count=" + list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = shadowOf(ac).getNextStartedActivity();
        System.out.println("## web=" + web + " " + web.getExtras());
        View sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        JobTestSupport.idleUntil(() -> !((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) sv).isRefreshing());
        MyCenterFmTest.pull(sv, true);
        System.out.println("## count=" + list.getAdapter().getCount() + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
