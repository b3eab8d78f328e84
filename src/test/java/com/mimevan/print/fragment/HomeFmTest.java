/*
 * Drives the home screen under Robolectric for a signed-in account. Static helpers build throwaway
 * PDF and image files, open the home activity, and replay the user's add flow through AddFileAc,
 * passing each screen's result back by hand. Robolectric keeps all started activities in one
 * queue, so the helpers drain it before acting, and startedPreview picks the last PreviewFileAc
 * intent out of it. The tests seed or read Realm PrintFileDto rows and check four things: paging
 * the list by ten, swipe deletion, import refusals shown as toasts, and the extras a preview
 * receives.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;
import com.mimevan.print.activity.PreviewFileAc;
import com.mimevan.print.activity.PrintHomeMainAc;
import com.mimevan.print.entity.PrintFileDto;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local file list, and adding a document or photo and its import rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeFmTest {

    /**
     * Creates the picked directory under the files dir if it is missing and returns a File inside
     * it without creating the file. A name that is never written to, such as gone.pdf, therefore
     * stays absent on disk.
     */
    public static File file(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Writes an iText PDF with one numbered paragraph per page. The tests expect the app to read
     * back the same page count, e.g. a file built with 3 pages previews with pages 3.
     */
    public static File pdf(String name, int pages) throws Exception {
        File f = file(name);
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        for (int i = 1; i <= pages; i++) {
            doc.newPage();
            doc.add(new Paragraph("page " + i));
        }
        // Closing the document finishes the PDF and flushes it to the file stream, so the file is
        // complete before the app reads it.
        doc.close();
        return f;
    }

    public static File image(String name) throws Exception {
        File f = file(name);
        // The image format comes from the text after the last dot, so photo.png is written as a
        // 40×30 png.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), name.substring(name.lastIndexOf('.') + 1), f);
        return f;
    }

    /** Signs a phone in and opens the home screen with its permissions granted; answers the home tab. */
    public static PrintHomeMainAc home(String phone) throws Exception {
        JobTestSupport.signIn(phone);
        // Granted before the activity is built, so it already holds these permissions when setup()
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrintHomeMainAc home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        // Running the queued main-looper tasks lets work posted during setup finish before the
        // caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Drains the started screens (Robolectric keeps one queue for all) and answers the last preview among them. */
    public static Intent startedPreview() {
        Intent found = null;
        // Each call removes one intent, so the loop empties the queue. A later match replaces an
        // earlier one, which leaves the last preview started, or null when none was.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped before the class
            // name is compared.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PreviewFileAc.class.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Waits until the upload's answer has opened the preview. */
    public static Intent preview(Activity home) throws Exception {
        // A one-element array lets the lambda store the intent it found, because locals captured
        // by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        JobTestSupport.idleUntil(() -> (found[0] = startedPreview()) != null);
        return found[0];
    }

    /** Picks a file the way a user does: ll_add, then the system-file button of AddFileAc. */
    public static Intent add(PrintHomeMainAc home, Uri picked) throws Exception {
        // Emptying both queues first means the next for-result start read below comes from the
        // ll_add click. It also means a later preview check sees only new starts.
        startedPreview();
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        home.findViewById(R.id.ll_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        // The request code matters because the result delivered to home at the end is matched
        // against this request.
        assertEquals(210, add.requestCode);
        AddFileAc addAc = Robolectric.buildActivity(AddFileAc.class, add.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The button is found by its label text, because byText searches the whole decor view.
        byText(addAc.getWindow().getDecorView(), "选择系统文件").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(addAc).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Stands in for the system document picker answering RESULT_OK with the picked URI as
        // data.
        shadowOf(addAc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // AddFileAc must have set RESULT_OK itself before its result intent is forwarded to home.
        assertEquals(Activity.RESULT_OK, shadowOf(addAc).getResultCode());
        // Delivers AddFileAc's result intent to home against the original request intent, so home
        // treats it as the answer to its add request.
        shadowOf(home).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addAc).getResultIntent());
        return add.intent;
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the argument, or
     * null when none matches. A view that is not a ViewGroup ends the loop at once.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addDocumentAndPhotoUploadsAndPreviews() throws Exception {
        PrintHomeMainAc home = home("13600000010");
        // A 3-page PDF goes through the system-file path; the preview must carry its name, page
        // count 3 and type pdf.
        add(home, Uri.fromFile(pdf("报告.pdf", 3)));
        Intent doc = preview(home);
        assertEquals("报告.pdf", doc.getStringExtra("name"));
        assertEquals(3, doc.getIntExtra("pages", 0));
        assertEquals("pdf", doc.getStringExtra("type"));

        // Same draining as in add(), so the photo flow below starts with empty queues.
        startedPreview();
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        home.findViewById(R.id.ll_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        AddFileAc addAc = Robolectric.buildActivity(AddFileAc.class, add.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The photo path differs from the document path: its request code is 220, and the picker
        // answers with a select_result list of file paths rather than a URI.
        byText(addAc.getWindow().getDecorView(), "选择图片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(addAc).getNextStartedActivityForResult();
        assertEquals(220, pick.requestCode);
        shadowOf(addAc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image("photo.png").getPath()))));
        shadowOf(home).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(addAc).getResultIntent());
        Intent photo = preview(home);
        assertEquals("photo.png", photo.getStringExtra("name"));
        assertEquals("image", photo.getStringExtra("type"));
        // localpath must name a file that exists after the photo is imported.
        assertTrue(new File(photo.getStringExtra("localpath")).exists());
        // Both imports, the PDF and the photo, are stored as Realm rows.
        assertEquals(2, Realm.getDefaultInstance().where(PrintFileDto.class).findAll().size());
    }

    @Test
    public void importRefusesUnsupportedOversizeMissingAndUnreadable() throws Exception {
        PrintHomeMainAc home = home("13600000011");
        File big = file("big.pdf");
        // setLength makes a file of 21,120,000 bytes without writing content. That is above 20 ×
        // 1024 × 1024 = 20,971,520 and also above 20,000,000.
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            r.setLength(21120000L);
        }
        File broken = file("broken.pdf");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Only a PDF header followed by junk, so the file gets past the up-front checks but
            // cannot be parsed.
            out.write("%PDF-1.4 not really".getBytes());
        }
        // Each case pairs a file with the toast it must raise. notes.zip is a real PDF, so its
        // refusal rests on the .zip name. gone.pdf is never written, so it does not exist.
        Object[][] cases = {{pdf("notes.zip", 1), "不支持该文档类型"}, {big, "文件大小不能超过20MB"},
                {file("gone.pdf"), "文件不存在或类型不支持，请重新选择"}};
        for (Object[] c : cases) {
            add(home, Uri.fromFile((File) c[0]));
            // The toast is read right after add without idling, so these refusals must be shown
            // synchronously.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused files may leave a Realm row.
        assertEquals(0, Realm.getDefaultInstance().where(PrintFileDto.class).findAll().size());
        add(home, Uri.fromFile(broken));
        // The parse failure arrives later than the other refusals, so the test waits for its toast
        // and then checks that no preview was started.
        JobTestSupport.idleUntil(() -> "文件解析失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedPreview());
    }

    /**
     * Sends down at (100, 300), a move by dy 50 ms later and an up at 60 ms. A negative dy drags
     * the finger upward.
     */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** Swipes the first row open and taps its delete button. */
    private static void deleteFirst(SwipeMenuRecyclerView list) {
        // Idling one second lets layout and animations settle, so a view holder exists for
        // position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Opening the menu animates through a scroller, and computeScroll applies its position to
        // the row. The clicked element is the parent of the delete label.
        list.smoothOpenRightMenu(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.computeScroll();
        ((View) byText(row, "删除").getParent()).performClick();
        // Runs the work queued by the delete click before the caller checks Realm or the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the name TextView of the holder bound at that position.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.it_tv_name)).getText().toString();
    }

    @Test
    public void listPagesNewestFirstDeletesAndUploadsAgain() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Eleven rows with ids 1 to 11. Their createtime strings differ only in the seconds, so
        // f11 is the newest, and f_i's local file has i pages.
        for (long i = 1; i <= 11; i++) {
            PrintFileDto f = new PrintFileDto();
            f.setId(i);
            f.setName("f" + i + ".pdf");
            f.setType("pdf");
            f.setCreatetime(String.format("2024-01-01 10:00:%02d", i));
            f.setLocalPath(pdf("f" + i + ".pdf", (int) i).getPath());
            realm.copyToRealm(f);
        }
        realm.commitTransaction();
        PrintHomeMainAc home = home("13600000012");
        SwipeMenuRecyclerView list = home.findViewById(R.id.recycler_view);
        PullToRefreshScrollView refresh = home.findViewById(R.id.sv_parent);
        ScrollView scroll = refresh.getRefreshableView();
        // The first page holds 10 of the 11 rows, newest first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("f11.pdf", name(list, 0));
        // Scrolling to the bottom makes the upward drag a load-more, which adds the one remaining
        // row.
        scroll.scrollTo(0, 100000);
        pull(refresh, -400);
        assertEquals(11, list.getAdapter().getItemCount());
        // A second load-more finds nothing new, raises the no-more toast and leaves the count at
        // 11.
        pull(refresh, -400);
        assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
        assertEquals(11, list.getAdapter().getItemCount());
        // A downward drag at the top reloads, and the list goes back to one page of 10.
        scroll.scrollTo(0, 0);
        pull(refresh, 400);
        assertEquals(10, list.getAdapter().getItemCount());
        deleteFirst(list);
        // Deleting from the list also removes the row from Realm, leaving 10 of 11.
        assertEquals(10, realm.where(PrintFileDto.class).findAll().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With f11 gone, f10 is the newest row and shows first.
        assertEquals("f10.pdf", name(list, 0));

        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        // Tapping the row's content opens a preview of f10, whose PDF was written with 10 pages.
        Intent again = preview(home);
        assertEquals("f10.pdf", again.getStringExtra("name"));
        assertEquals(10, again.getIntExtra("pages", 0));
    }

    @Test
    public void deleteAfterPagingForwardPagesAgainFromTheStart() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Twenty-one rows, without type or local path, are enough for three pages.
        for (long i = 1; i <= 21; i++) {
            PrintFileDto f = new PrintFileDto();
            f.setId(i);
            f.setName("d" + i + ".pdf");
            f.setCreatetime(String.format("2024-01-01 10:00:%02d", i));
            realm.copyToRealm(f);
        }
        realm.commitTransaction();
        PrintHomeMainAc home = home("13600000013");
        SwipeMenuRecyclerView list = home.findViewById(R.id.recycler_view);
        PullToRefreshScrollView refresh = home.findViewById(R.id.sv_parent);
        refresh.getRefreshableView().scrollTo(0, 100000);
        pull(refresh, -400);
        // One load-more gives two pages, 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        deleteFirst(list);
        // After a delete the list starts again from a single first page of 10 rows, not 19.
        assertEquals(10, list.getAdapter().getItemCount());
        refresh.getRefreshableView().scrollTo(0, 100000);
        pull(refresh, -400);
        // Paging forward again from that first page reaches 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
    }
}
