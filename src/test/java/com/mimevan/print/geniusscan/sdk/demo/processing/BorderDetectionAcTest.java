/*
 * Drives the border-adjustment activity under Robolectric. warp() writes a synthetic skewed photo
 * to a page's original image, launches the activity with that page, drags the selection handles,
 * optionally presses no-crop, then accepts and returns the page that was handed on to the
 * image-processing activity. The test reads the cropped and binarized files back with ImageIO and
 * checks their size, aspect ratio and share of dark pixels through dark(). The shadow on the
 * class, and photo, dragCorners and next, all come from CopyFmTest.
 */
package com.mimevan.print.geniusscan.sdk.demo.processing;

import android.app.Application;
import android.content.Intent;

import com.mimevan.print.R;
import com.mimevan.print.fragment.CopyFmTest;
import com.mimevan.print.geniusscan.sdk.demo.enhance.ImageProcessingAc;
import com.mimevan.print.scan.ScanFile;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.view.QuadrilateralSelectionImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The border step of a scan: the corners the user drags are warped upright into the colour and black-and-white crops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyFmTest.InsertImageShadow.class)
public class BorderDetectionAcTest {

    /**
     * Application context used to resolve each page file's absolute path and to address the
     * activity intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Share of pixels with luminance below the middle; -1 when any pixel is neither black nor white. */
    private static double dark(File f, boolean binary) throws Exception {
        BufferedImage img = ImageIO.read(f);
        int dark = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Reads only the low (blue) byte. For grey or black-and-white pixels all channels
                // are equal, so this byte serves as luminance.
                int g = img.getRGB(x, y) & 0xff;
                // In binary mode a single intermediate value stops the scan, so -1 means the image
                // is not strictly two-tone.
                if (binary && g != 0 && g != 255) return -1;
                if (g < 128) dark++;
            }
        }
        // Fraction over all pixels; for example, 2000 dark pixels out of 10000 gives 0.2.
        return dark / (double) (img.getWidth() * img.getHeight());
    }

    private ScanItem warp(String name, int[] drag, boolean noCrop) throws Exception {
        ScanItem page = new ScanItem(new ScanFile(name));
        // The photo is written before the activity is built, so the file already exists when
        // setup() runs.
        ImageIO.write(CopyFmTest.photo(SKEWED), "jpg", new File(page.getOriginalImage().getAbsolutePath(app)));
        BorderDetectionAc ac = Robolectric.buildActivity(BorderDetectionAc.class,
                new Intent(app, BorderDetectionAc.class).putExtra("page", page)).setup().get();
        CopyFmTest.dragCorners((QuadrilateralSelectionImageView) ac.findViewById(R.id.image_view), drag);
        // Pressing no-crop after the drag is the case the second half of the test checks against
        // the whole photo's proportions.
        if (noCrop) ac.findViewById(R.id.button_no_crop).performClick();
        ac.findViewById(R.id.button_accept).performClick();
        // The accepted page travels as the "page" parcelable extra of the next intent, and the
        // assertion fails if accept opened anything other than ImageProcessingAc.
        Intent next = CopyFmTest.next(ac);
        assertEquals(ImageProcessingAc.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("page");
    }

    /**
     * Four x,y pairs running clockwise from top-left: (80,40), (250,70), (230,370), (50,340).
     */
    static final int[] SKEWED = {80, 40, 250, 70, 230, 370, 50, 340};

    @Test
    public void dragCornersWarpsPageUprightNoCropKeepsWholePhoto() throws Exception {
        // Handles dragged in another order than the page's corners: the warp sorts them.
        ScanItem page = warp("skew.jpg", new int[]{230, 370, 50, 340, 80, 40, 250, 70}, false);
        File crop = new File(page.getCroppedFile().getAbsolutePath(app));
        BufferedImage img = ImageIO.read(crop);
        // The warped crop comes out exactly 2138 pixels tall.
        assertEquals(2138, img.getHeight());
        // The aspect ratio must be within 0.02 of 182.5/301.5, which is about 0.605, so the width
        // is near 1294 at a height of 2138.
        assertEquals(182.5 / 301.5, img.getWidth() / (double) img.getHeight(), 0.02);
        // The colour crop of the page area must be more than 95% dark, meaning blue byte below
        // 128.
        assertTrue(dark(crop, false) > 0.95);
        double bw = dark(new File(page.getBinarizedFile().getAbsolutePath(app)), true);
        // The binarized file must be strictly two-tone, because dark() returns -1 otherwise, and
        // under 10% dark.
        assertTrue("black and white, page mostly white: " + bw, bw >= 0 && bw < 0.1);

        page = warp("whole.jpg", SKEWED, true);
        crop = new File(page.getCroppedFile().getAbsolutePath(app));
        // Without cropping, the output keeps the photo's 300:400 proportions at the same 2138
        // height, so the width is about 1603.5.
        assertEquals(300 / 400.0, ImageIO.read(crop).getWidth() / 2138.0, 0.01);
        // Because the background is included, the whole photo is under 60% dark, unlike the tight
        // crop at above 95%.
        assertTrue(dark(crop, false) < 0.6);
    }
}
