/*
 * Exercises the photo tab of the home screen. The photo picker reads from a fake MediaStore images
 * provider registered under the media authority, and a Canvas shadow logs where bitmaps are drawn.
 * Helpers create JPEGs and insert their rows, drive the picker and hand its result to the home
 * activity, and read image sizes without decoding pixels. One test walks pick, crop and print
 * through to OrderConfirmAc. The other switches the three sheet radios and checks draw positions
 * and output sizes through PhotoFm's currentPath and selectedPath fields.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidong.photopicker.PhotoPickerActivity;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.activity.OrderConfirmAc;
import com.mimevan.print.activity.PrintHomeMainAc;
import com.mimevan.print.entity.PrintFileDto;
import com.yalantis.ucrop.UCrop;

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
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo tab, picker, the three sheets, crop, print to the order screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoFmTest.SheetCanvas.class)
public class PhotoFmTest {

    /** Records where bitmaps are drawn (legacy graphics draws no pixels). */
    @Implements(Canvas.class)
    public static class SheetCanvas extends ShadowLegacyCanvas {
        /**
         * Static and shared by every canvas, so sheet() clears it before each click. Each entry is
         * "left,top" with both values truncated to int.
         */
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Records the position and still calls the legacy drawing, so any other effects of the
            // draw are kept.
            drawn.add((int) left + "," + (int) top);
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    /** The device's MediaStore images table, which the picker queries. */
    public static class Media extends ContentProvider {
        /**
         * The in-memory database created in onCreate; it holds every row the tests insert.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database. Its columns are the ones image() fills and
            // the picker queries.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images(_data TEXT, _size INTEGER, width INTEGER, height INTEGER, mime_type TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The uri is ignored, so every query reads the images table. Grouping is off and the
            // caller's sort order is passed through.
            return db.query("images", p, s, a, null, null, o);
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Returns the table uri with the new row id appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, v)));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private PrintHomeMainAc home;
    private PhotoFm fm;

    @Before
    public void openPhotoTab() throws Exception {
        JobTestSupport.signIn("13800010001");
        // Registering under the media authority makes MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // resolve to this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(PrintHomeMainAc.class).setup().get();
        // rd2 switches home to the photo tab.
        home.findViewById(R.id.rd2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the visible PhotoFm is kept. The assertion below fails if the tab click showed
        // none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoFm && f.isVisible()) {
                fm = (PhotoFm) f;
            }
        }
        assertNotNull(fm);
    }

    /**
     * Writes a w×h JPEG filled with one colour. It then inserts a row whose size is claimedSize
     * when positive and the real file length otherwise.
     */
    private File image(String name, int w, int h, long claimedSize) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawRGB(200, 60, 60);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.SIZE, claimedSize > 0 ? claimedSize : f.length());
        v.put(MediaStore.Images.Media.WIDTH, w);
        v.put(MediaStore.Images.Media.HEIGHT, h);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // nanoTime increases from call to call, so each image inserted later has a later
        // date_added.
        v.put(MediaStore.Images.Media.DATE_ADDED, System.nanoTime());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** Title button -> picker lists the images -> choose one -> result back to the tab. */
    private List<String> pick(String path) {
        ((TitleView) fm.getView().findViewById(R.id.title)).getRightButton(0).performClick();
        // Clicking the title button started the picker for a result; its request intent is the one
        // read here.
        ShadowActivity.IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, req.intent).setup().get();
        // The list is found by position: the second child of the first child under the content
        // root.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add((String) list.getItemAtPosition(i));
        }
        // The path must be among the listed items; the click then selects it at its index.
        int at = listed.indexOf(path);
        list.performItemClick(null, at, at);
        // Forwards the picker's own result code and intent to home against the request intent.
        shadowOf(home).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return listed;
    }

    private int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so large
        // outputs cost no bitmap memory.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    @Test
    public void pickCropAndPrintAPhoto() throws Exception {
        // This file is small, but its MediaStore row claims 16 MiB; the picker is expected not to
        // list it.
        File big = image("big.jpg", 900, 700, 16L * 1024 * 1024);
        File land = image("land.jpg", 1680, 1200, 0);
        File port = image("port.jpg", 600, 1000, 0);
        // Printing before any photo is chosen only raises the choose-a-photo toast.
        fm.getView().findViewById(R.id.btn_print).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        List<String> listed = pick(land.getPath());
        assertTrue(listed.contains(port.getPath()) && !listed.contains(big.getPath()));
        // Picking the landscape image processes it at once to width 1257, the same width the
        // 5-inch sheet gives this image in sheetRules.
        assertEquals(1257, size(fm.currentPath)[0]);
        pick(port.getPath());
        // After the portrait pick, currentPath is the picked file itself.
        assertEquals(port.getPath(), fm.currentPath);

        fm.getView().findViewById(R.id.rd3).performClick();
        // With rd3 chosen, tapping the image starts UCrop for a result on the current photo.
        fm.getView().findViewById(R.id.iv_selectImg).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(port.getPath(), ((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // The aspect ratio asked of UCrop, X divided by Y, must be 368/505 to within 1e-4.
        assertEquals(368f / 505, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 1e-4);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs, so the test writes a 368×505 JPEG to the output uri and returns
        // that uri as UCrop's result.
        Bitmap cropped = Bitmap.createBitmap(368, 505, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(out.getPath(), fm.selectedPath);

        // Drains earlier starts, so the next started activity is the one from the print click.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        fm.getView().findViewById(R.id.btn_print).performClick();
        // Print reaches the order screen only after asynchronous work, so the test waits for a
        // start.
        JobTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderConfirmAc.class.getName(), order.getComponent().getClassName());
        // The order carries printType 2, photoType 2, one page, and a name that starts with the
        // 2-inch print title.
        assertEquals(2, order.getIntExtra("printType", 0));
        assertEquals(2, order.getIntExtra("photoType", 0));
        assertTrue(order.getStringExtra("name").startsWith("2寸证件照冲印"));
        assertEquals(1, order.getIntExtra("pages", 0));
        // The extra holds the Realm id as a string. Its row's local file must be non-empty.
        PrintFileDto row = Realm.getDefaultInstance().where(PrintFileDto.class).equalTo("id", Long.valueOf(order.getStringExtra("loaclId"))).findFirst();
        assertTrue(new File(row.getLocalPath()).length() > 0);

        // Clearing the photo brings back the toast for an empty print.
        fm.getView().findViewById(R.id.iv_clear).performClick();
        fm.getView().findViewById(R.id.btn_print).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
    }

    private List<String> sheet(int radio, String path) {
        // Setting selectedPath directly skips the picker; the radio click then renders that file
        // onto a sheet.
        fm.selectedPath = path;
        SheetCanvas.drawn.clear();
        fm.getView().findViewById(radio).performClick();
        // Copied because the shared list is cleared on the next call.
        return new ArrayList<>(SheetCanvas.drawn);
    }

    @Test
    public void sheetRules() throws Exception {
        String land = image("l.jpg", 1680, 1200, 0).getPath();
        // The rd2 sheet draws the 1680×1200 image 9 times, one copy at (563, 809), into an
        // 840×1200 output.
        List<String> one = sheet(R.id.rd2, land);
        assertEquals(9, one.size());
        assertTrue(one.contains("563,809"));
        assertEquals(840, size(fm.currentPath)[0]);
        assertEquals(1200, size(fm.currentPath)[1]);
        // The rd3 sheet draws it 4 times, one at (440, 611), into an output 1200 high.
        List<String> two = sheet(R.id.rd3, land);
        assertEquals(4, two.size());
        assertTrue(two.contains("440,611"));
        assertEquals(1200, size(fm.currentPath)[1]);

        // 5-inch: landscape turned upright, white frame when short/long > 0.7
        assertEquals("[28,28]", sheet(R.id.rd1, land).toString());
        assertEquals(1257, size(fm.currentPath)[0]);
        assertEquals(1737, size(fm.currentPath)[1]);
        // a 4000x3000 camera photo is decoded at 2000x1500, not at full size
        fm.selectedPath = image("cam.jpg", 4000, 3000, 0).getPath();
        // processPhoto renders the 5-inch sheet for selectedPath directly, without a radio click.
        fm.processPhoto();
        assertEquals(1571, size(fm.currentPath)[0]);
        assertEquals(2071, size(fm.currentPath)[1]);
        String narrow = image("n.jpg", 2000, 1000, 0).getPath();
        // Passing through rd2 first means rd1 is not already checked when it is clicked.
        sheet(R.id.rd2, narrow);
        sheet(R.id.rd1, narrow);
        Bitmap shown = ((BitmapDrawable) ((ImageView) fm.getView().findViewById(R.id.iv_selectImg)).getDrawable()).getBitmap();
        // For 2000×1000 the ratio is 1000/2000 = 0.5, not above 0.7, so there is no frame and the
        // shown bitmap is the image turned upright, 1000×2000.
        assertEquals(1000, shown.getWidth());
        assertEquals(2000, shown.getHeight());
        String port = image("p.jpg", 700, 800, 0).getPath();
        sheet(R.id.rd2, port);
        sheet(R.id.rd1, port);
        // For 700×800 the ratio is 700/800 = 0.875, above 0.7, so the framed output grows by 40
        // each way, to 740×840.
        assertEquals(740, size(fm.currentPath)[0]);
        assertEquals(840, size(fm.currentPath)[1]);
    }
}
