/*
 * Exercises the home activity under Robolectric in three tests: the dialogs and popups that
 * start-up opens followed by tab switching, the update dialog's download-and-install path through
 * DownloadService, and a PDF shared by ACTION_SEND that ends up in the preview intent. Each test
 * signs in with a different account through JobTestSupport and waits with idleUntil for start-up
 * work that finishes asynchronously. Two helpers locate views: popup scans the windows held by
 * Robolectric's window manager, and button finds an alert dialog's button by its label. Static
 * state persists across steps: App.ISLOADING is set and reset by hand, and the notice preference
 * decides whether the second launch shows anything.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.network.DownloadService;
import com.mimevan.androidbase.util.AppUpdateHelper;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.HomeFmTest;
import com.mimevan.print.fragment.CopyFm;
import com.mimevan.print.fragment.HomeFm;
import com.mimevan.print.fragment.MyCenterFm;
import com.mimevan.print.fragment.PhotoFm;
import com.mimevan.print.view.MyWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home shell's start-up, the app update, and a file shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class PrintHomeMainAcTest {

    /**
     * Popup windows are added to the window manager outside the activity's view tree, so this
     * searches every window; it returns null when no shown window holds the id, which the second
     * launch relies on.
     */
    private static View popup(Activity a, int id) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            // isShown is false unless the view and all its ancestors are visible and attached, so
            // a hidden popup is skipped.
            if (v.findViewById(id) != null && v.isShown()) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Casts every child of the dialog's view to Button and returns null when no label matches; the
     * forced-update check relies on that null.
     */
    private static Button button(AlertDialog d, String text) {
        LinearLayout buttons = (LinearLayout) shadowOf(d).getView();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                return (Button) buttons.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startUpAsksServerShowsPopupsAndTabsSwitch() throws Exception {
        JobTestSupport.signIn("13600000001");
        // The preference starts at "2" and reads "3" after start-up, and a later launch that finds
        // "3" shows no activity popup.
        PreferenceUtil.putString("ACTIVITYNEW2024", "2");
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        // Waits for all three start-up results together: an alert dialog, the notice popup and the
        // loaded activities.
        JobTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && home.noticePopup.isShowing()
                && home.activities != null);
        assertEquals("3", PreferenceUtil.getString("ACTIVITYNEW2024", ""));
        // The activity popup's image opens the web view with the page url it was given.
        popup(home, R.id.iv_one).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.print.example/activity/new.html", web.getStringExtra("url"));
        home.noticePopup.getContentView().findViewById(R.id.ll_one).performClick();
        assertEquals(MyCzOrderAC.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Each pair is a radio button id and the fragment class expected to be visible; the list
        // ends on rd1, back on the first tab.
        Object[][] tabs = {{R.id.rd2, PhotoFm.class}, {R.id.rd3, MyCenterFm.class}, {R.id.rd4, CopyFm.class}, {R.id.rd1, HomeFm.class}};
        for (Object[] tab : tabs) {
            ((RadioButton) home.findViewById((Integer) tab[0])).setChecked(true);
            // Idling lets the fragment transaction started by checking the button run before
            // visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Only visible fragments with arguments count, and the assertNull before each
                // assignment fails if two qualify, so exactly one tab fragment must be shown.
                if (f.isVisible() && f.getArguments() != null) {
                    assertNull(shown);
                    shown = f;
                }
            }
            assertEquals(tab[1], shown.getClass());
        }

        // A second launch in the same process sees the preference already at "3".
        PrintHomeMainAc again = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        JobTestSupport.idleUntil(() -> again.activities != null);
        // Running the looper on for a second gives any delayed popup time to appear before the
        // checks that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", PreferenceUtil.getString("ACTIVITYNEW2024", ""));
        assertNull(popup(again, R.id.iv_one));
        assertFalse(again.noticePopup.isShowing());
    }

    @Test
    public void updateDialogDownloadsAndInstalls() throws Exception {
        JobTestSupport.signIn("13600000002");
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        JobTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本V1.1.0", shadowOf(update).getTitle().toString());
        assertTrue(shadowOf(update).getMessage().toString().contains("支持照片冲印"));
        assertNotNull(button(update, "取消"));
        // With ISLOADING set, the update button only shows a toast and starts no download.
        App.ISLOADING = true;
        button(update, "现在更新").performClick();
        assertEquals("正在下载中!", ShadowToast.getTextOfLatestToast());
        App.ISLOADING = false;
        // The click dismissed the dialog, so it is shown again before the second click.
        update.show();
        button(update, "现在更新").performClick();
        // The service start is recorded on the application, not on the activity.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so by the next line the download has
        // finished and ISLOADING is false again.
        DownloadService service = Robolectric.buildIntentService(DownloadService.class, download).handleIntent().get();
        assertFalse(App.ISLOADING);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives the downloaded package, whose file name carries the new version.
        assertTrue(install.getData().toString().endsWith("print-1.1.0.apk"));
        Thread.sleep(1000); // chmod runs as a process of its own
        File apk = new File(StorageUtils.getCacheDirectory(service), "print-1.1.0.apk");
        // The downloaded package must not be writable by other users.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // A dialog for version 2.0 built with these arguments must offer no cancel button.
        new AppUpdateHelper(home, false, "2.0", "必须更新", download.getStringExtra("url"), true).showUpdateDialog();
        assertNull(button(ShadowAlertDialog.getLatestAlertDialog(), "取消"));

        // Setting the installed version to the offered one makes the manual check from the rd3 tab
        // report that the app is up to date.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";
        ((RadioButton) home.findViewById(R.id.rd3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_ver).performClick();
        // The version check answers asynchronously, so the test waits for the toast rather than
        // reading it at once.
        JobTestSupport.idleUntil(() -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedFileIsImportedAndPreviewed() throws Exception {
        JobTestSupport.signIn("13600000003");
        File pdf = HomeFmTest.pdf("shared.pdf", 2);
        // Shares the file the way another app would: a PDF type with a file uri as EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class, send).setup().get();
        // Import runs in the background, and a second of looper time lets it finish before the
        // preview intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent preview = HomeFmTest.preview(home);
        assertEquals("shared.pdf", preview.getStringExtra("name"));
        // The page count comes from the shared file itself, built with 2 pages.
        assertEquals(2, preview.getIntExtra("pages", 0));
    }
}
