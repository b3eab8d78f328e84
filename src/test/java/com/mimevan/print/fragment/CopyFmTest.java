/*
 * Tests the copy tab's scanning and its uses of the scanned pages. scan walks one page through the
 * screens in order: camera capture, then border selection, then processing, then back to the home
 * activity. A synthetic photo is written to the file the capture uri names, and the home activity
 * it returns can feed the next scan. twoPages instead writes two page images and adds them to
 * ScanCache directly. setUp signs in, grants permissions and clears two static caches, the scan
 * list and FileProvider's roots, so no state carries over between tests. The tests check two
 * scanned pages, deletion down to empty, printing to an A4 PDF with preview and order, sharing
 * through FileProvider, and the toast shown when a page image is missing.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.mimevan.androidbase.base.view.HorizontalListView;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.OrderConfirmAc;
import com.mimevan.print.activity.PreviewFileAc;
import com.mimevan.print.activity.PrintHomeMainAc;
import com.mimevan.print.geniusscan.sdk.demo.camera.ScanCopyActivity;
import com.mimevan.print.geniusscan.sdk.demo.enhance.ImageProcessingAc;
import com.mimevan.print.geniusscan.sdk.demo.processing.BorderDetectionAc;
import com.mimevan.print.scan.ScanCache;
import com.mimevan.print.scan.ScanFile;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.view.QuadrilateralSelectionImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan pages into the copy tab, review and delete them, print and share them as a PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyFmTest.InsertImageShadow.class)
public class CopyFmTest {

    /** Robolectric's ImageDecoder cannot read files: decode the saved crop as MediaStore did before API 29. */
    @Implements(MediaStore.Images.Media.class)
    public static class InsertImageShadow {
        /**
         * Only the path overload is replaced; it decodes the file and passes the bitmap to the
         * bitmap overload, returning that call's result.
         */
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(path), name, description);
        }
    }

    /**
     * The corners as x,y pairs: (60,50), (240,50), (240,350), (60,350), a 180 by 300 rectangle
     * inside the 300 by 400 photo.
     */
    static final int[] PAGE = {60, 50, 240, 50, 240, 350, 60, 350};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobTestSupport.signIn("13900020001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // ScanCache is a singleton that outlives each test, so its list is emptied here.
        ScanCache.getInstance(app).getScans().clear();
        // FileProvider keeps the roots of the first test's sandbox dirs in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A 300x400 photo: a dark page (quad x0,y0..x3,y3) on a light table. */
    public static BufferedImage photo(int[] q) {
        // The background is filled first and the quad painted over it, so everything outside the
        // quad stays light.
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(230, 230, 225));
        g.fillRect(0, 0, 300, 400);
        g.setColor(new Color(40, 45, 60));
        g.fillPolygon(new int[]{q[0], q[2], q[4], q[6]}, new int[]{q[1], q[3], q[5], q[7]}, 4);
        return img;
    }

    /** Drags each corner handle from the picture's corner onto the given photo point. */
    public static void dragCorners(QuadrilateralSelectionImageView v, int[] q) {
        // Photo points are scaled by k = 2138/400, about 5.345, before mapping; PAGE's first
        // corner (60,50) becomes about (320.7, 267.3).
        float k = 2138f / 400;
        List<android.graphics.PointF> from = v.getPoints();
        for (int i = 0; i < 4; i++) {
            // Each array holds the handle's current point and then its target, and mapPoints
            // converts both in place to screen coordinates.
            float[] xy = {from.get(i).x, from.get(i).y, q[2 * i] * k, q[2 * i + 1] * k};
            v.getImageMatrix().mapPoints(xy);
            // Down on the handle, a move to the target, then up; corner i of q goes to the i-th
            // point getPoints returned.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[2], xy[3], 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[2], xy[3], 0));
        }
    }

    public static Intent next(Activity a) throws InterruptedException {
        ShadowActivity s = shadowOf(a);
        // Waits until some start is recorded, then removes it, so successive calls return
        // successive screens.
        JobTestSupport.idleUntil(() -> s.peekNextStartedActivity() != null);
        return s.getNextStartedActivity();
    }

    /**
     * Searches the view tree depth-first and returns the first button with that label, or null.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private PrintHomeMainAc copyTab() {
        // The showCopy extra opens the home activity on the copy tab.
        Intent i = new Intent(app, PrintHomeMainAc.class).putExtra("showCopy", true);
        return Robolectric.buildActivity(PrintHomeMainAc.class, i).setup().get();
    }

    /** Scanning from the copy tab: camera photo, corners onto the page, warp, rotate (fails unlicensed) or pick colour, save. */
    private PrintHomeMainAc scan(PrintHomeMainAc home, boolean rotate) throws Exception {
        home.findViewById(R.id.btn_copy).performClick();
        Intent i = next(home);
        assertEquals(ScanCopyActivity.class.getName(), i.getComponent().getClassName());
        ScanCopyActivity camera = Robolectric.buildActivity(ScanCopyActivity.class, i).setup().get();
        // Building the camera screen starts image capture for a result, and its EXTRA_OUTPUT uri
        // names the file to fill.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Clearing the capture start makes the next call to next return the border screen, not the
        // capture again.
        shadowOf(camera).clearNextStartedActivities();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileProvider streams need java.io opened to reflection on JDK 17; the root "external_files" is the files dir.
        ImageIO.write(photo(PAGE), "jpg", new File(app.getExternalFilesDir(null), out.getLastPathSegment()));
        // The result carries no data; the screen reads the photo from the output file instead.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        i = next(camera);
        BorderDetectionAc border = Robolectric.buildActivity(BorderDetectionAc.class, i).setup().get();
        // Moving the corners onto PAGE makes the crop take just the dark page.
        dragCorners((QuadrilateralSelectionImageView) border.findViewById(R.id.image_view), PAGE);
        border.findViewById(R.id.button_accept).performClick();
        i = next(border);
        ImageProcessingAc processing = Robolectric.buildActivity(ImageProcessingAc.class, i).setup().get();
        View root = processing.findViewById(android.R.id.content);
        if (rotate) {
            // Rotation shows a dialog; the wait ends when it is closed.
            button(root, "左转").performClick();
            JobTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } else {
            button(root, "转换类型").performClick();
            // The chosen type comes from a dialog, so its button is searched in the dialog's
            // window.
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "彩色").performClick();
        }
        button(root, "完成").performClick();
        // The screen may still draw before it is torn down: it must not show a recycled bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) processing.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertTrue(shown == null || !shown.isRecycled());
        i = next(processing);
        // Processing returns to the home activity with showCopy set, and the new home activity is
        // returned so scans can chain.
        assertTrue(i.getBooleanExtra("showCopy", false));
        return Robolectric.buildActivity(PrintHomeMainAc.class, i).setup().get();
    }

    @Test
    public void scanTwoPagesIntoCopyTab() throws Exception {
        // The first scan rotates and the second picks colour.
        PrintHomeMainAc home = scan(scan(copyTab(), true), false);
        List<ScanItem> pages = ScanCache.getInstance(app).getScans();
        assertEquals(2, pages.size());
        // The rotated page uses its black-and-white file and the colour page its cropped file.
        assertEquals(pages.get(0).getBinarizedFile(), pages.get(0).getPageImage());
        assertEquals(pages.get(1).getCroppedFile(), pages.get(1).getPageImage());
        for (ScanItem p : pages) {
            // Each page image must exist with content.
            assertTrue(new File(p.getPageImage().getAbsolutePath(app)).length() > 0);
        }
        assertEquals(View.GONE, home.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(2, ((HorizontalListView) home.findViewById(R.id.hlv_img)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.lvp_banner)).getAdapter().getCount());
    }

    /** Two pages as the scan screens leave them: colour crop and black-and-white version. */
    private void twoPages() throws Exception {
        for (int n = 0; n < 2; n++) {
            ScanItem item = new ScanItem(new ScanFile("p" + n + ".jpg"));
            // Heights are 300 for n = 0 and 200 for n = 1, both cut from the dark page.
            BufferedImage img = photo(PAGE).getSubimage(60, 50, 180, 300 - 100 * n);
            // The same picture is written as both the cropped and the black-and-white file.
            ImageIO.write(img, "png", new File(item.getCroppedFile().getAbsolutePath(app)));
            ImageIO.write(img, "png", new File(item.getBinarizedFile().getAbsolutePath(app)));
            ScanCache.getInstance(app).addScan(item);
        }
    }

    @Test
    public void deletePagesUntilEmpty() throws Exception {
        twoPages();
        PrintHomeMainAc home = copyTab();
        TitleView title = (TitleView) home.findViewById(R.id.fragment_layout).findViewById(R.id.title);
        ViewPager pager = (ViewPager) home.findViewById(R.id.lvp_banner);
        // Right button 0 makes each page's close view visible, which is checked before each click.
        title.getRightButton(0).performClick();
        JobTestSupport.idleUntil(() -> true);
        for (int left = 1; left >= 0; left--) {
            // The pager's first child is always closed, because the next page takes its place
            // after a deletion.
            View close = pager.getChildAt(0).findViewById(R.id.tv_close);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            JobTestSupport.idleUntil(() -> true);
            assertEquals(left, ScanCache.getInstance(app).getScans().size());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_nodata).getVisibility());
        // With no pages left, the edit button is hidden and the empty view shown.
        assertEquals(View.GONE, title.getRightButton(0).getVisibility());
    }

    @Test
    public void printCopyUploadsA4PdfAndOpensPreview() throws Exception {
        twoPages();
        PrintHomeMainAc home = copyTab();
        home.findViewById(R.id.btn_print).performClick();
        ShadowActivity s = shadowOf(home);
        JobTestSupport.idleUntil(() -> s.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = s.getNextStartedActivityForResult();
        assertEquals(PreviewFileAc.class.getName(), preview.intent.getComponent().getClassName());
        // The preview is started for a result with request code 330.
        assertEquals(330, preview.requestCode);
        assertEquals(2, preview.intent.getIntExtra("pages", 0));
        // localpath names the generated PDF, whose two pages must both be A4 within 0.5 points.
        PdfReader pdf = new PdfReader(preview.intent.getStringExtra("localpath"));
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals(PageSize.A4.getWidth(), pdf.getPageSize(1).getWidth(), 0.5f);
        assertEquals(PageSize.A4.getHeight(), pdf.getPageSize(2).getHeight(), 0.5f);
        PreviewFileAc previewAc = Robolectric.buildActivity(PreviewFileAc.class, preview.intent).setup().get();
        previewAc.findViewById(R.id.btn_next).performClick();
        Intent order = shadowOf(previewAc).getNextStartedActivityForResult().intent;
        assertEquals(OrderConfirmAc.class.getName(), order.getComponent().getClassName());
        assertEquals(preview.intent.getLongExtra("fileId", 0), order.getLongExtra("fileId", -1));
        assertEquals(2, order.getIntExtra("pages", 0));
    }

    @Test
    public void shareCopySendsPdfThroughFileProvider() throws Exception {
        twoPages();
        PrintHomeMainAc home = copyTab();
        TitleView title = (TitleView) home.findViewById(R.id.fragment_layout).findViewById(R.id.title);
        title.getRightButton(1).performClick();
        Intent send = next(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content uri's last segment names the PDF written to the external cache dir.
        assertEquals(2, new PdfReader(new File(app.getExternalCacheDir(), uri.getLastPathSegment()).getPath()).getNumberOfPages());
    }

    @Test
    public void missingPageImageFailsPdf() throws Exception {
        twoPages();
        // Removing page 1's image leaves the PDF one page short.
        new File(ScanCache.getInstance(app).getScans().get(1).getPageImage().getAbsolutePath(app)).delete();
        PrintHomeMainAc home = copyTab();
        home.findViewById(R.id.btn_print).performClick();
        JobTestSupport.idleUntil(() -> "文档生成失败。".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, no preview has been started.
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
    }
}
