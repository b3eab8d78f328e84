package com.mimevan.print.activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.RadioButton;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintHomeMainAcTest {

    @Test
    public void startUpAsksServerAndTabsSwitch() throws Exception {
        JobTestSupport.signIn("13600000001");
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        JobTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && home.noticePopup.isShowing()
                && "1".equals(PreferenceUtil.getString("ACTIVITYNEW2024", "0")));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("TITLE " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
        home.noticePopup.getContentView().findViewById(R.id.ll_one).performClick();
        assertEquals(MyCzOrderAC.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        int[] tabs = {R.id.rd2, R.id.rd3, R.id.rd4, R.id.rd1};
        for (int id : tabs) {
            ((RadioButton) home.findViewById(id)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("TAB " + home.getSupportFragmentManager().getFragments());
        }
    }
}
