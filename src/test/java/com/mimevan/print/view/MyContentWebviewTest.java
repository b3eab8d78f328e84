/*
 * Opens the content web page activity with a title and URL extra and checks how it handles that
 * page. It loads the URL, keeps the given title when the page reports its own, and routes links.
 * tel: links become a dial intent, and ordinary site URLs are left to the WebView. Alipay scheme
 * links launch an app, or, when nothing can handle them, show a dialog whose confirm button opens
 * the Alipay download site.
 */
package com.mimevan.print.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.print.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyContentWebviewTest {

    @Test
    public void loadsPageDialsAndSendsAlipayLinks() {
        String url = RunConstant.baseUrl + "cms/article/1";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MyContentWebview.class).putExtra("title", "帮助").putExtra("url", url);
        MyContentWebview page = Robolectric.buildActivity(MyContentWebview.class, it).setup().get();
        WebView wv = page.findViewById(R.id.wv);
        ShadowWebView sw = shadowOf(wv);
        assertEquals(url, sw.getLastLoadedUrl());
        // Mixed http content inside https pages is refused.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());
        // The page reports its own title, but the header keeps the title passed in the intent.
        sw.getWebChromeClient().onReceivedTitle(wv, "网页标题");
        assertEquals("帮助", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // Returning true means the activity handled the link itself instead of the WebView.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4000000000"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // Returning false means ordinary links on the same site load in the WebView.
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(wv, url + "?p=2"));

        String pay = "alipays://platformapi/startapp?appId=20000067";
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, pay));
        assertEquals(pay, shadowOf(page).getNextStartedActivity().getDataString());
        // With activity checking on, startActivity throws ActivityNotFoundException for intents no
        // activity resolves, so the second Alipay link takes the missing-client branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, pay));
        AlertDialog noApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(noApp).getMessage().toString());
        // Checking is turned off again before the download link is opened, so that launch is
        // recorded instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        noApp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained after the click and before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://d.alipay.com", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
