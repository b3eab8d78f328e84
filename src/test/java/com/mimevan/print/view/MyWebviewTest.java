package com.mimevan.print.view;

import android.content.Intent;
import android.webkit.WebView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.CouponAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebviewTest {

    @Test
    public void couponNoteOpensArticle() throws Exception {
        JobTestSupport.signIn("13400040001");
        CouponAC coupons = Robolectric.buildActivity(CouponAC.class).setup().get();
        ((TitleView) coupons.findViewById(R.id.title)).getRightButton(0).performClick();
        JobTestSupport.idleUntil(() -> shadowOf(coupons).peekNextStartedActivity() != null);
        Intent next = shadowOf(coupons).getNextStartedActivity();
        MyWebview page = Robolectric.buildActivity(MyWebview.class, next).setup().get();
        View v = page.getWv();
        System.out.println("WV " + v + " " + v.getClass());
        View inner = ((com.tencent.smtt.sdk.WebView) v).getView();
        System.out.println("INNER " + inner);
        ShadowWebView sw = shadowOf((WebView) inner);
        System.out.println("LOADED " + sw.getLastLoadedData() + " / " + sw.getLastLoadDataWithBaseURL());
    }
}
