/*
 * Tests the general web page activity and the JavaScript bridge it registers under the name
 * tianshan. open() builds the activity and keeps the shadow of the platform WebView behind the
 * smtt WebView wrapper. call() passes a JSON string with fn and data to invokeApp and returns its
 * synchronous reply. event() drains the main looper and reads the last loaded URL, which must be a
 * javascript: onTsEvent(...) call, with backslashes stripped. The tests cover entry from the
 * coupon and login screens, device info, dialogs, navigation, location, WeChat auth and sharing.
 */
package com.mimevan.print.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.CouponAC;
import com.mimevan.print.activity.LoginPhoneAc;
import com.mimevan.print.web.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebviewTest {

    /**
     * Both fields are set by open(), so every helper below needs open() called first.
     */
    private MyWebview page;
    private ShadowWebView web;

    private void open(Intent intent) {
        page = Robolectric.buildActivity(MyWebview.class, intent).setup().get();
        // The wrapper's getView() is cast to the platform WebView so Robolectric's ShadowWebView
        // can record loads and registered interfaces.
        web = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.getWv()).getView());
    }

    private String call(String json) {
        // Some calls also push an event back to the page, which is read separately with event().
        return ((JsBridge) web.getJavascriptInterface("tianshan")).invokeApp(json);
    }

    private String event() {
        // Events reach the page by loading a javascript: URL, so the looper is drained first to
        // let any posted load run.
        shadowOf(Looper.getMainLooper()).idle();
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript: onTsEvent("));
        // Removing every backslash makes quotes escaped inside the event payload match as plain
        // quotes in the contains() checks.
        return js.replace("\\", "");
    }

    private String title() {
        return ((TextView) ((TitleView) page.findViewById(R.id.title)).findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void couponNoteOpensArticle() throws Exception {
        JobTestSupport.signIn("13400040001");
        CouponAC coupons = Robolectric.buildActivity(CouponAC.class).setup().get();
        ((TitleView) coupons.findViewById(R.id.title)).getRightButton(0).performClick();
        // The looper is idled until an activity start is recorded, because the launch may follow
        // later work.
        JobTestSupport.idleUntil(() -> shadowOf(coupons).peekNextStartedActivity() != null);
        open(shadowOf(coupons).getNextStartedActivity());
        // The note arrives as inline HTML through loadDataWithBaseURL, not as a URL.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("同一订单只能使用同一类型的券"));
        assertEquals("优惠券使用说明", title());
    }

    @Test
    public void privacyLinkLoadsUrlAndTakesPageTitle() {
        LoginPhoneAc login = Robolectric.buildActivity(LoginPhoneAc.class).setup().get();
        login.findViewById(R.id.tv_xy).performClick();
        open(shadowOf(login).getNextStartedActivity());
        assertEquals("http://www.print.example/privacy.html", web.getLastLoadedUrl());
        // Unlike the content page, this activity replaces its header text with the title the page
        // reports.
        web.getWebChromeClient().onReceivedTitle((WebView) ((com.tencent.smtt.sdk.WebView) page.getWv()).getView(), "隐私政策");
        assertEquals("隐私政策", title());
    }

    @Test
    public void bridgeAnswersDeviceInfoAndRejectsMalformedCalls() {
        PreferenceUtil.putString("token", "tok-11");
        // The phone-state permission and line number are set so that getPhoneNum can return the
        // device number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13400040002");
        open(new Intent().putExtra("url", "http://www.print.example/a.html"));
        // getMobile answers synchronously with JSON that includes an OS field.
        assertTrue(call("{\"fn\":\"getMobile\",\"data\":{}}").contains("\"OS\":\"35\""));
        String net = call("{\"fn\":\"getNetwork\"}");
        // getNetwork both returns the network JSON and fires NETWORK_CHANGE carrying that same
        // JSON as its data.
        assertTrue(event().contains("{\"event\":\"NETWORK_CHANGE\",\"data\":" + net + "}"));
        assertEquals("{\"token\":\"tok-11\"}", call("{\"fn\":\"getToken\"}"));
        // getToken returns the stored token and also fires a getToken event carrying it.
        assertTrue(event().contains("\"event\":\"getToken\",\"data\":{\"token\":\"tok-11\"}"));
        assertEquals("{\"phone\":\"13400040002\"}", call("{\"fn\":\"getPhoneNum\"}"));
        assertTrue(call("{\"fn\":\"systemInfo\"}").contains("\"totalRam\""));
        call("{\"fn\":\"toast\",\"data\":{\"msg\":\"密码错误！\"}}");
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        // A toast call without msg returns an empty string, as does input that is not JSON at all.
        assertEquals("", call("{\"fn\":\"toast\",\"data\":{}}"));
        assertEquals("", call("not json"));
        // Neither failed call showed a toast, so only the first toast was counted.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void dialogReportsTheClickedButton() {
        open(new Intent().putExtra("url", "http://www.print.example/a.html"));
        // btn holds a JSON array inside a string. The code of the pressed entry is reported back
        // as an event named by notifyFn.
        String exit = "{\"fn\":\"dialog\",\"data\":{\"title\":\"退出APP\",\"msg\":\"是否要退出APP？\",\"notifyFn\":\"3\","
                + "\"btn\":\"[{\\\"code\\\":\\\"ok\\\",\\\"text\\\":\\\"确定\\\"},{\\\"code\\\":\\\"no\\\",\\\"text\\\":\\\"取消\\\"}]\"}}";
        call(exit);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否要退出APP？", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button maps to the second entry, whose code is "no".
        assertTrue(event().contains("{\"event\":\"3\",\"data\":{\"buttonCode\":\"no\"}}"));
        call(exit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(event().contains("{\"event\":\"3\",\"data\":{\"buttonCode\":\"ok\"}}"));
        // A btn value that is not JSON still shows the dialog, but with no visible positive
        // button.
        call("{\"fn\":\"dialog\",\"data\":{\"title\":\"t\",\"msg\":\"m\",\"notifyFn\":\"4\",\"btn\":\"确定|取消\"}}");
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void navigationCalls() {
        open(new Intent().putExtra("url", "http://www.print.example/a.html"));
        call("{\"fn\":\"goUrl\",\"data\":{\"url\":\"https://www.print.example/m\"}}");
        Intent view = shadowOf(page).getNextStartedActivity();
        // goUrl opens the URL through an ACTION_VIEW intent rather than loading it in this
        // WebView.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.print.example/m", view.getDataString());
        call("{\"fn\":\"reloadIndex\"}");
        // reloadIndex reloads the WebView exactly once.
        assertEquals(1, web.getReloadInvocations());
        call("{\"fn\":\"restartApp\"}");
        // restartApp leaves this activity running, while quitWeb finishes it.
        assertFalse(page.isFinishing());
        call("{\"fn\":\"quitWeb\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationAuthAndShare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix at 31.23, 121.47 is simulated before the page opens, and getLocation reports
        // it as lng first, then lat.
        shadowOf(lm).simulateLocation(fix);
        open(new Intent().putExtra("url", "http://www.print.example/a.html"));
        call("{\"fn\":\"getLocation\"}");
        assertTrue(event().contains("{\"event\":\"LOCATION_GET\",\"data\":{\"lng\":121.47,\"lat\":31.23}}"));

        ShareSDK.setTestAccount("Wechat", null, null, null, null, null);
        call("{\"fn\":\"auth\",\"data\":{\"type\":\"WXOpen\"}}");
        // With an empty test account, auth aborts with AUTH_ABORT and no data.
        assertTrue(event().contains("{\"event\":\"AUTH_ABORT\"}"));
        ShareSDK.setTestAccount("Wechat", "wx-openid-11", "小印", "http://www.print.example/h.png", "at-11", new HashMap<>());
        call("{\"fn\":\"cancelAuth\",\"data\":{\"type\":\"WXOpen\"}}");
        // cancelAuth leaves the platform without valid authorisation even though an account is
        // set.
        assertFalse(ShareSDK.getPlatform("Wechat").isAuthValid());
        call("{\"fn\":\"auth\",\"data\":{\"type\":\"WXOpen\"}}");
        assertTrue(event().contains("\"event\":\"AUTH_GET\""));
        // Both checks read the same last event: AUTH_GET carrying the account's openid and access
        // token.
        assertTrue(event().contains("\"openid\":\"wx-openid-11\",\"access_token\":\"at-11\""));
        // The account is cleared again before the share calls.
        ShareSDK.setTestAccount("Wechat", null, null, null, null, null);

        call("{\"fn\":\"share\",\"data\":{\"title\":\"T\",\"content\":\"C\",\"url\":\"https://www.print.example/s\",\"image\":\"https://www.print.example/i.png\"}}");
        assertEquals("T", OnekeyShare.getLastShare().get("title"));
        assertEquals("https://www.print.example/s", OnekeyShare.getLastShare().get("url"));
        // The share fields map onto the share parameters, with image renamed to imageUrl.
        assertEquals("https://www.print.example/i.png", OnekeyShare.getLastShare().get("imageUrl"));
        call("{\"fn\":\"share\",\"data\":{\"isShot\":true}}");
        // isShot true shares the page's WebView itself as viewToShare instead of a URL.
        assertSame(page.getWv(), OnekeyShare.getLastShare().get("viewToShare"));
    }
}
