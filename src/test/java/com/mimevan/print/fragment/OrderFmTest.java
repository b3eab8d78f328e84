/*
 * Hosts OrderFm on its own in a plain FragmentActivity and checks its order list against the test
 * server. Eleven orders are created through the server API for one uploaded file, and pull
 * gestures then page through them ten at a time. RunConstant.baseUrl is pointed at a closed local
 * port to force failed loads. JobTestSupport.server() is called before each pull that is expected
 * to succeed.
 */
package com.mimevan.print.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.mimevan.print.JobTestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderFmTest {

    /**
     * The toast expected whenever a load cannot reach the server.
     */
    static final String NO_NETWORK = "网络不给力，请稍后再试";

    /** A drag of dy on the pull-to-refresh view, as the finger does. */
    static void pull(View v, float dy) {
        // Idling one second first lets the refresh started by the previous pull settle before the
        // next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View inner = ((PullToRefreshBase<?>) v).getRefreshableView();
        // For an upward drag (negative dy) the inner view is scrolled to its end; otherwise it
        // goes to the top. The gesture therefore counts as a load-more or a reload.
        inner.scrollTo(0, dy < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        // The drag starts at half the view's height, so it begins inside the view whatever size
        // the layout gave it.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void myOrdersPageByTenThroughMine() throws Exception {
        JobTestSupport.signIn("13200050001");
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(doc.toPath(), "order".getBytes());
        JSONObject file = JobTestSupport.upload(doc);
        // Eleven orders, one more than a page, so that a second page holding a single order
        // exists.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> p = new HashMap<>();
            p.put("printDevice", "10001");
            p.put("fileId", file.getLong("id"));
            p.put("fileUUID", file.getString("uuid"));
            p.put("pages_num", 1);
            p.put("payType", "aliAppPay");
            p.put("title", "订单" + i);
            JobTestSupport.call("POST", "order/create", p);
        }

        RunConstant.baseUrl = "http://127.0.0.1:1/"; // nothing listens there: the first load fails
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        OrderFm orders = new OrderFm();
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, orders).commitNow();
        ListView list = orders.getView().findViewById(R.id.subjectlist_views);
        View sv = orders.getView().findViewById(R.id.sv_parent);
        idleUntil(() -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        pull(sv, -400); // before any page has answered: the pull only ends
        JobTestSupport.server();
        pull(sv, 400);
        idleUntil(() -> list.getAdapter() != null);
        // The first successful load shows one page of 10, and the last order created, number 11,
        // comes first.
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单11", ((TextView) row.findViewById(R.id.it_tv_name)).getText().toString());

        pull(sv, -400);
        // A load-more fetches the eleventh order.
        idleUntil(() -> list.getAdapter().getCount() == 11);
        pull(sv, -400);
        // Nothing is left to load, so the no-more toast appears at once and the count stays at 11.
        assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
        pull(sv, 400);
        // A reload returns to the first page of 10.
        idleUntil(() -> list.getAdapter().getCount() == 10);

        // A next page that fails is asked for again by the next pull-up.
        RunConstant.baseUrl = "http://127.0.0.1:1/";
        pull(sv, -400);
        idleUntil(() -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        JobTestSupport.server();
        // After the failed attempt, the next load-more must still fetch the missing row, bringing
        // the list to 11.
        pull(sv, -400);
        idleUntil(() -> list.getAdapter().getCount() == 11);
    }
}
