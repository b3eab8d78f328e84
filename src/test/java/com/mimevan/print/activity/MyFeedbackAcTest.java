/*
 * Tests the feedback screen. submit types the text and presses the title bar's first right button,
 * and lastKept reads back what the test server stored. Each test therefore checks both the
 * screen's response and the saved content and contact.
 */
package com.mimevan.print.activity;

import android.widget.TextView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Feedback, 6-800 characters, contact defaulting to the user id. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedbackAcTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastKept() throws Exception {
        // The server keeps feedback in a private list field named feedback, read here by
        // reflection. The last entry is the latest submission, so the list must hold at least one.
        Field f = JobTestSupport.server().getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        List<Map<String, Object>> kept = (List<Map<String, Object>>) f.get(JobTestSupport.server());
        return kept.get(kept.size() - 1);
    }

    private static MyFeedbackAc submit(MyFeedbackAc ac, String text) {
        ((TextView) ac.findViewById(R.id.ed_feedback)).setText(text);
        ((TitleView) ac.findViewById(R.id.title)).getRightButton(0).performClick();
        return ac;
    }

    @Test
    public void sendsFeedbackWithUserIdAsContact() throws Exception {
        JobTestSupport.signIn("13300030071");
        MyFeedbackAc ac = submit(MyCenterFmTest.open(R.id.ll_feed_back, MyFeedbackAc.class).get(), "六个字的反馈");
        // The counter shows the six typed characters against the 800 limit.
        assertEquals("6/800", ((TextView) ac.findViewById(R.id.tv_tip)).getText().toString());
        JobTestSupport.idleUntil(ac::isFinishing);
        assertEquals("您的反馈我们已收到!", ShadowToast.getTextOfLatestToast());
        assertEquals("六个字的反馈", lastKept().get("content"));
        // The contact field was left empty here.
        assertEquals(PreferenceUtil.getString("userId", null), lastKept().get("contact"));
    }

    @Test
    public void acceptsOnlySixToEightHundredCharacters() throws Exception {
        JobTestSupport.signIn("13300030072");
        MyFeedbackAc ac = MyCenterFmTest.open(R.id.ll_feed_back, MyFeedbackAc.class).get();
        // Builds 800 copies of one character by replacing the null chars of a fresh 800-long
        // array.
        String eight = new String(new char[800]).replace('\0', '纸');
        // Six spaces are refused even though their length is six, as are five characters and 801.
        for (String bad : new String[]{"      ", "五个字而已", eight + "多"}) {
            submit(ac, bad);
            assertEquals("反馈内容字数长度6-800位!", ShadowToast.getTextOfLatestToast());
            assertFalse(ac.isFinishing());
        }
        ((TextView) ac.findViewById(R.id.ed_contact)).setText("qq 10001");
        submit(ac, eight);
        JobTestSupport.idleUntil(ac::isFinishing);
        assertEquals(eight, lastKept().get("content"));
        assertEquals("qq 10001", lastKept().get("contact"));
    }
}
