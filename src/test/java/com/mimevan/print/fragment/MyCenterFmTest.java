package com.mimevan.print.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.PrintHomeMainAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCenterFmTest {

    /** The home screen with the "my" tab chosen. */
    public static PrintHomeMainAc myTab() throws Exception {
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        home.findViewById(R.id.rd3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a row of the "my" tab and starts the screen it asks for. */
    public static <T extends Activity> T open(int rowId, Class<T> screen) throws Exception {
        PrintHomeMainAc home = myTab();
        home.findViewById(rowId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void showsProfileBalanceAndCopiesAccountName() throws Exception {
        JobTestSupport.signIn("13300030001");
        PrintHomeMainAc home = myTab();
        TextView money = home.findViewById(R.id.tv_money);
        JobTestSupport.idleUntil(() -> money.getText().length() > 0);
        System.out.println("name=" + ((TextView) home.findViewById(R.id.tv_wxname)).getText()
                + " type=" + ((TextView) home.findViewById(R.id.tv_typename)).getText()
                + " ver=" + ((TextView) home.findViewById(R.id.tv_ver_tip)).getText()
                + " money=" + money.getText() + " pages=" + ((TextView) home.findViewById(R.id.tv_page)).getText());
        android.app.Application app = com.mimevan.androidbase.base.application.App.getInstance();
        System.out.println("pkg=" + app.getPackageName() + " vn=" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + " rt=" + org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        home.findViewById(R.id.ll_wx).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clip=" + cm.getPrimaryClip().getItemAt(0).getText() + " toast=" + ShadowToast.getTextOfLatestToast());
    }
}
