/*
 * Feeds the copy screen a generated photo of a white page on a black background and checks the
 * four corners it detects. It then drags the bottom-right corner through touch events and presses
 * the button. The result must be cropped to about the expected width and made of pure black and
 * white pixels. Last, it hands a picked image to onActivityResult and checks that the original
 * bitmap and polygon are replaced.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mimevan.print.R;
import com.mimevan.print.scan.ScanFile;
import com.mimevan.print.scan.ScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CopyAcActivityTest {

    /** A white page with a dark bar inside, on a black background. */
    private static File photo(String name, int w, int h, int x0, int y0, int x1, int y1) throws Exception {
        // A new TYPE_INT_RGB image starts all black, so only the filled rectangle is white.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        // The page spans from (x0, y0) to (x1, y1); the dark 60 by 20 bar sits 40 in from its
        // top-left corner. For 50,100,350,450 the page is 300 by 350.
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(x0 + 40, y0 + 40, 60, 20);
        g.dispose();
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    private static void touch(CopyAcActivity copy, int action, float x, float y) {
        float[] xy = {x, y};
        // Turns image coordinates into view coordinates using the polygon view's image matrix, so
        // the touch lands where that point of the image is drawn.
        copy.polygonView.getImageMatrix().mapPoints(xy);
        long t = SystemClock.uptimeMillis();
        copy.polygonView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0], xy[1], 0));
    }

    @Test
    public void detectsPageDragsCornerCropsAndBinarises() throws Exception {
        photo("orig.png", 400, 500, 50, 100, 350, 450);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CopyAcActivity.class)
                .putExtra("page", new ScanItem(new ScanFile("orig.png")));
        CopyAcActivity copy = Robolectric.buildActivity(CopyAcActivity.class, it).setup().visible().get();
        // Index 0 is the top-left corner and index 2 the bottom-right, as the asserted values
        // show; each is allowed two units of error.
        List<PointF> pts = copy.polygonView.getPoints();
        assertEquals(4, pts.size());
        assertEquals(43, pts.get(0).x, 2);
        assertEquals(100, pts.get(0).y, 2);
        assertEquals(297, pts.get(2).x, 2);
        assertEquals(449, pts.get(2).y, 2);

        // Down on the found bottom-right corner, then move and up at (320, 480), drags that
        // corner; its x must end within one unit of 320.
        touch(copy, MotionEvent.ACTION_DOWN, pts.get(2).x, pts.get(2).y);
        touch(copy, MotionEvent.ACTION_MOVE, 320, 480);
        touch(copy, MotionEvent.ACTION_UP, 320, 480);
        assertEquals(320, copy.polygonView.getPoints().get(2).x, 1);
        // The button crops to the polygon and binarises; the result is kept in transformed.
        copy.findViewById(R.id.button).performClick();
        Bitmap out = copy.transformed;
        assertEquals(260, out.getWidth(), 3);
        int black = 0;
        // Every pixel must be opaque pure black or pure white, and the dark bar must leave at
        // least one black pixel.
        for (int x = 0; x < out.getWidth(); x++) {
            for (int y = 0; y < out.getHeight(); y++) {
                int c = out.getPixel(x, y);
                assertTrue(c == 0xff000000 || c == 0xffffffff);
                black += c == 0xff000000 ? 1 : 0;
            }
        }
        assertTrue(black > 0);

        // Robolectric's MediaStore.getBitmap answers a blank bitmap: no page is found, the polygon is the whole image.
        Bitmap shown = copy.original;
        File picked = photo("picked.png", 300, 300, 30, 30, 270, 270);
        copy.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotSame(shown, copy.original);
        // Expected x is the width scaled to a height of 500: a 300 by 300 original gives 300 * 500
        // / 300 = 500.
        assertEquals(copy.original.getWidth() * 500 / copy.original.getHeight(), copy.polygonView.getPoints().get(2).x, 1);
    }
}
