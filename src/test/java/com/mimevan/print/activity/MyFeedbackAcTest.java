package com.mimevan.print.activity;

import android.widget.TextView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** J32: feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedbackAcTest {

    @Test
    public void sendsFeedback() throws Exception {
        JobTestSupport.signIn("13300030071");
        MyFeedbackAc ac = MyCenterFmTest.open(R.id.ll_feed_back, MyFeedbackAc.class).get();
        TextView text = ac.findViewById(R.id.ed_feedback);
        text.setText("短");
        System.out.println("## tip=" + ((TextView) ac.findViewById(R.id.tv_tip)).getText());
        ((TitleView) ac.findViewById(R.id.title)).getRightButton(0).performClick();
        System.out.println("## toast=" + ShadowToast.getTextOfLatestToast());
        text.setText("打印机一楼的纸快用完了");
        ((TitleView) ac.findViewById(R.id.title)).getRightButton(0).performClick();
        JobTestSupport.idleUntil(ac::isFinishing);
        System.out.println("## toast=" + ShadowToast.getTextOfLatestToast());
        Field f = JobTestSupport.server().getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        System.out.println("## kept=" + f.get(JobTestSupport.server()));
    }
}
