/*
 * Tests the my-orders screen against orders made directly on the test server by orders, a helper
 * other tests also use. row renders one adapter row and reads a TextView from it. The tests check
 * row content, the comment button, ten-per-page paging, pull-down reset, the empty view and a
 * failed first load.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, ten a page, and its paging rules. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderACTest {

    /** Signs in and makes orders on the server: one upload, orders by Alipay, the last ones synced paid. */
    public static void orders(String phone, int count, int paid) throws Exception {
        JobTestSupport.signIn(phone);
        // A small text file is written to the app's cache so there is something to upload.
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        JSONObject file = JobTestSupport.upload(notes);
        for (int i = 1; i <= count; i++) {
            HashMap<String, Object> p = new HashMap<>();
            p.put("printDevice", "10001");
            p.put("fileId", file.getLong("id"));
            p.put("fileUUID", file.getString("uuid"));
            // Order i asks for i copies and is titled with i, so rows can be told apart by name.
            p.put("pages_num", i);
            p.put("payType", "aliAppPay");
            p.put("title", "文档" + i);
            // The order number is cut from the raw JSON reply with a regex instead of being
            // parsed.
            String no = JobTestSupport.call("POST", "order/create", p).replaceAll(".*\"orderNo\":\"([^\"]+)\".*", "$1");
            p.put("orderNo", no);
            p.put("resultStatus", "9000");
            // Only orders past count - paid are synced as paid. With count 3 and paid 2, orders 2
            // and 3 are paid and order 1 stays unpaid.
            if (i > count - paid) JobTestSupport.call("POST", "pay/sync", p);
        }
    }

    static String row(ListView list, int i, int id) {
        // A fresh row view is built with nothing to reuse, so its text reflects only the adapter's
        // data at position i.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyOrdersWithPayStatusAndCommentButton() throws Exception {
        orders("13300030011", 3, 2);
        ActivityController<MyOrderAC> c = MyCenterFmTest.open(R.id.ll_myorder, MyOrderAC.class);
        ListView list = c.get().findViewById(R.id.subjectlist_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are newest first, so row 0 is order 3: three copies, paid.
        assertTrue(row(list, 0, R.id.it_tv_order).startsWith("P"));
        assertEquals("文档3 3份 1.5元 支付成功", row(list, 0, R.id.it_tv_name) + " " + row(list, 0, R.id.it_tv_num) + " "
                + row(list, 0, R.id.it_tv_money) + " " + row(list, 0, R.id.it_tv_status));
        // The time is shown as a 19-character timestamp.
        assertEquals(19, row(list, 0, R.id.it_tv_time).length());
        assertEquals("等待支付", row(list, 2, R.id.it_tv_status));
        // Row 2 is order 1, which is unpaid, so its comment area is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.ll_pj).getVisibility());
        View paid = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_pj).getVisibility());
        paid.findViewById(R.id.tv_no).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CommentAC.class.getName(), next.getComponent().getClassName());
        // The comment screen receives the adapter's item id for that order.
        assertEquals(list.getAdapter().getItemId(0), next.getLongExtra("orderId", 0));
    }

    @Test
    public void pagesUntilLastThenPullDownReloadsFirstPageAndNoOrdersShowEmptyView() throws Exception {
        orders("13300030012", 12, 0);
        MyOrderAC ac = MyCenterFmTest.open(R.id.ll_myorder, MyOrderAC.class).get();
        ListView list = ac.findViewById(R.id.subjectlist_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        View sv = ac.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        // Twelve orders fill page one and put two on page two. Row 11 is the oldest.
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("文档1", row(list, 11, R.id.it_tv_name));
        MyCenterFmTest.pull(sv, true);
        // Here the next pull-up reports the end at once, without first fetching an empty page.
        assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
        MyCenterFmTest.pull(sv, false);
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        // After pull-down the list holds page one again, newest first.
        assertEquals("文档12", row(list, 0, R.id.it_tv_name));

        // A new account with no orders shows the no-data view.
        JobTestSupport.signIn("13300030013");
        MyOrderAC none = MyCenterFmTest.open(R.id.ll_myorder, MyOrderAC.class).get();
        ListView empty = none.findViewById(R.id.subjectlist_views);
        JobTestSupport.idleUntil(() -> empty.getAdapter() != null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void pullUpAfterFailedFirstPageSaysNoMore() throws Exception {
        JobTestSupport.signIn("13300030014");
        String base = RunConstant.baseUrl;
        // Port 1 on localhost refuses the connection, so the first load fails. The static baseUrl
        // is restored before any later request.
        RunConstant.baseUrl = "http://127.0.0.1:1/";
        ShadowToast.reset();
        MyOrderAC ac = Robolectric.buildActivity(MyOrderAC.class).setup().get();
        JobTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        RunConstant.baseUrl = base;
        MyCenterFmTest.pull(ac.findViewById(R.id.sv_parent), true);
        assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
    }
}
