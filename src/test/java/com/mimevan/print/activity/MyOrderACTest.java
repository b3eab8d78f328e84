package com.mimevan.print.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J26: my orders, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderACTest {

    /** Signs the phone in and makes orders on the server: one upload, then orders by Alipay, each paid one synced paid. */
    @SuppressWarnings("unchecked")
    public static void orders(String phone, int count, int paid) throws Exception {
        JobTestSupport.signIn(phone);
        HttpURLConnection c = (HttpURLConnection) new URL(JobTestSupport.server().baseUrl() + "file/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n\r\nhello\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> file = (Map<String, Object>) ((Map<String, Object>) new Gson().fromJson(
                new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next(), Map.class).get("data")).get("file");
        for (int i = 1; i <= count; i++) {
            Map<String, Object> p = new HashMap<>();
            p.put("printDevice", "10001");
            p.put("fileId", file.get("id"));
            p.put("fileUUID", file.get("uuid"));
            p.put("pages_num", i);
            p.put("payType", "aliAppPay");
            p.put("title", "文档" + i);
            String no = JobTestSupport.call("POST", "order/create", p).replaceAll(".*\"orderNo\":\"([^\"]+)\".*", "$1");
            if (i > count - paid) {
                p.clear();
                p.put("orderNo", no);
                p.put("resultStatus", "9000");
                JobTestSupport.call("POST", "pay/sync", p);
            }
        }
    }

    static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPagesOfOrders() throws Exception {
        orders("13300030011", 12, 2);
        ActivityController<MyOrderAC> c = MyCenterFmTest.open(R.id.ll_myorder, MyOrderAC.class);
        ListView list = c.get().findViewById(R.id.subjectlist_views);
        JobTestSupport.idleUntil(() -> list.getAdapter() != null);
        System.out.println("## count=" + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            System.out.println("## " + row(list, i, R.id.it_tv_order) + " " + row(list, i, R.id.it_tv_name) + " " + row(list, i, R.id.it_tv_num)
                    + " " + row(list, i, R.id.it_tv_money) + " " + row(list, i, R.id.it_tv_time) + " " + row(list, i, R.id.it_tv_status)
                    + " pj=" + v.findViewById(R.id.ll_pj).getVisibility() + " btn=" + v.findViewById(R.id.tv_no).getVisibility());
        }
        View sv = c.get().findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        System.out.println("## refreshing=" + ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) sv).isRefreshing());
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() > 10);
        System.out.println("## after up count=" + list.getAdapter().getCount());
        MyCenterFmTest.pull(sv, true);
        System.out.println("## toast=" + ShadowToast.getTextOfLatestToast());
        MyCenterFmTest.pull(sv, false);
        JobTestSupport.idleUntil(() -> list.getAdapter().getCount() == 10);
        System.out.println("## after down count=" + list.getAdapter().getCount());
        View v = list.getAdapter().getView(0, null, list);
        v.findViewById(R.id.tv_no).performClick();
        System.out.println("## next=" + shadowOf(c.get()).getNextStartedActivity());
    }
}
