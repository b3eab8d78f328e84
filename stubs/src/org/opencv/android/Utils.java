// Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves: Bitmap <-> Mat
// copies done in Java through Bitmap.getPixels/setPixels and Mat.get/put.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat with the bitmap as an 8-bit RGBA (CV_8UC4) image of the same size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] b = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            b[4 * i] = (byte) (px[i] >> 16);
            b[4 * i + 1] = (byte) (px[i] >> 8);
            b[4 * i + 2] = (byte) px[i];
            b[4 * i + 3] = (byte) (px[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, b);
    }

    /** Copies an 8-bit grey, RGB or RGBA mat into a bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), n = mat.channels();
        if (mat.depth() != CvType.CV_8U || (n != 1 && n != 3 && n != 4) || w != bmp.getWidth() || h != bmp.getHeight()) {
            throw new IllegalArgumentException("matToBitmap: need an 8-bit 1/3/4-channel Mat of the bitmap's size, got " + mat);
        }
        byte[] b = new byte[w * h * n];
        mat.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r = b[i * n] & 0xff;
            int g = n == 1 ? r : b[i * n + 1] & 0xff;
            int bl = n == 1 ? r : b[i * n + 2] & 0xff;
            int a = n == 4 ? b[i * n + 3] & 0xff : 0xff;
            px[i] = a << 24 | r << 16 | g << 8 | bl;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
