/*
 * Finds the outline of a document page in a photo with OpenCV and turns the page into a flat
 * black-and-white image. The image comes from the ScanItem extra and is shown scaled to 500 pixels
 * high. Once OpenCV is loaded, detectCorners finds the largest four-sided contour on that small
 * copy and puts its corners in the selection view. Tapping the scan button sorts those corners,
 * which the user may have moved, scales them back to full size and warps the page flat. The result
 * is then adaptively thresholded into the transformed bitmap.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.mimevan.androidbase.util.BitmapUtils;
import com.mimevan.print.OpenCvLoaderCallback;
import com.mimevan.print.R;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.view.QuadrilateralSelectionImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CopyAcActivity extends Activity {

    QuadrilateralSelectionImageView polygonView;
    Button scanButton;
    /**
     * Must be assigned before initOpenCv runs, because both branches of initOpenCv use it.
     */
    OpenCvLoaderCallback loaderCallback;
    /**
     * Full-size source image; corners are found on a 500-high copy of it and then mapped back for
     * warping.
     */
    Bitmap original;
    Bitmap transformed;
    private int REQUEST_CODE = 1;

    /**
     * Uses the OpenCV library bundled in the app if initDebug can load it, and takes the SUCCESS
     * path at once. Otherwise it asks OpenCV Manager to load the library, and the callback runs
     * later.
     */
    private void initOpenCv() {
        if (!OpenCVLoader.initDebug()) {
            Log.d("", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, loaderCallback);
        } else {
            Log.d("", "OpenCV library found inside package. Using it!");
            loaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Returns the largest contour that simplifies to exactly four vertices, in the coordinates of
     * the edge image it receives, or null if no contour qualifies.
     */
    private MatOfPoint2f findRectangle(Mat src) {
        List<MatOfPoint> contours = new ArrayList<>();

        Imgproc.findContours(src, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        // Sort the list with the biggest first
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint o1, MatOfPoint o2) {
                double area1 = Imgproc.contourArea(o1);
                double area2 = Imgproc.contourArea(o2);
                // The arguments are swapped so that larger areas sort first.
                return Double.compare(area2, area1);
            }
        });

        // Drop most of the smaller contours
        if(contours.size()>5){
            contours.subList(4, contours.size()-1).clear();
        }

        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f();
            MatOfPoint2f temp = new MatOfPoint2f();
            contour.convertTo(temp, CvType.CV_32FC2);
            // The tolerance is 2% of the closed perimeter. A contour 1000 pixels around may
            // deviate by up to 20 pixels when simplified, which lets a slightly ragged page edge
            // collapse to four vertices.
            double epsilon = Imgproc.arcLength(temp, true) * 0.02;
            Imgproc.approxPolyDP(temp, curve, epsilon, true);
            // total() counts the vertices left after simplification; the area test below uses the
            // unsimplified contour, measured in pixels of the 500-high image.
            int size = (int) curve.total();

            // The first large enough quadrilateral is taken as the page outline
            if (size == 4 && Imgproc.contourArea(contour) > 150) {
                return curve;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles an image returned from an activity started with REQUEST_CODE; it replaces
        // original, and corners are detected again on the new image.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                try {
                    original = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // The view always shows the 500-high copy, so the points it reports share the
                    // coordinate space of detectCorners.
                    polygonView.setImageBitmap(scaleBitmap(original, 500));

                    List<PointF> defaultPolygon = detectCorners();
                    polygonView.setPoints(defaultPolygon);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        polygonView = (QuadrilateralSelectionImageView) findViewById(R.id.polygonView);
        scanButton = (Button) findViewById(R.id.button);
        // Scanning reads the view's current points, so any corners the user dragged are the ones
        // that get warped.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PointF> points = polygonView.getPoints();
                if (original != null) {
                    Mat mat = new Mat();
                    Utils.bitmapToMat(original, mat);
                    Mat transformedCorners = warpToPoints(mat, points);
                    transformed = binarizeToBitmap(transformedCorners);

                    // Released only after binarizeToBitmap has copied the pixels into a Bitmap,
                    // because it works in place on transformedCorners.
                    mat.release();
                    transformedCorners.release();
                }
            }
        });

        WindowManager wm = this.getWindowManager();
        // The screen size is passed to decodeSampledBitmap together with the page image's path.
        final int deviceWidth = wm.getDefaultDisplay().getWidth();
        final int deviceHeight = wm.getDefaultDisplay().getHeight();

        final ScanItem scanItem = this.getIntent().getParcelableExtra("page");

        original = BitmapUtils.decodeSampledBitmap(
                scanItem.getOriginalImage().getAbsolutePath(this),
                deviceWidth,
                deviceHeight);

        polygonView.setImageBitmap(scaleBitmap(original, 500));

        // On SUCCESS the corners are detected and shown; any other status goes to
        // OpenCvLoaderCallback's own handling.
        loaderCallback = new OpenCvLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    // 0: OpenCV was loaded successfully
                    case LoaderCallbackInterface.SUCCESS:
                        List<PointF> defaultPolygon = detectCorners();
                        polygonView.setPoints(defaultPolygon);
                        break;
                    default:
                        super.onManagerConnected(status);
                        break;
                }
            }
        };

        initOpenCv();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads OpenCV again on every resume; with the bundled library this calls detectCorners at
        // once and resets the polygon to the detected corners.
        initOpenCv();
    }

    /**
     * Scales to exactly maxSize pixels high, keeps the aspect ratio and also enlarges small
     * images; for example, 1000x2000 gives a ratio of 4 and a 250x500 result.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        double ratio = bitmap.getHeight() / (double) maxSize;
        return Bitmap.createScaledBitmap(
                bitmap,
                (int) (bitmap.getWidth() / ratio),
                maxSize,
                false);
    }

    /**
     * Converts to grayscale, applies a 5x5 Gaussian blur to suppress noise, then runs Canny with
     * hysteresis thresholds 75 and 200, giving the edge map that the contour search reads.
     */
    private Mat preprocessImage(Mat img) {
        Mat edges = new Mat();
        Imgproc.cvtColor(img, edges, Imgproc.COLOR_BGR2GRAY);

        Imgproc.GaussianBlur(edges, edges, new Size(5, 5), 0);

        Imgproc.Canny(edges, edges, 75, 200);

        return edges;
    }

    /**
     * Returns corners ordered top-left, top-right, bottom-right, bottom-left in 500-high
     * coordinates, or null when no four-point contour is found.
     */
    private List<PointF> detectCorners() {
        Mat smallerImage = new Mat();
        Mat img = new Mat();

        Bitmap smallerBitmap = scaleBitmap(original, 500);
        Utils.bitmapToMat(smallerBitmap, smallerImage);
        Utils.bitmapToMat(original, img);

        Mat processed = preprocessImage(smallerImage);
        MatOfPoint2f rect = findRectangle(processed);

        List<PointF> corners = null;

        if (rect != null) {
            Point[] sortedPoints = sortCorners(rect.toArray());
            corners = new ArrayList<>();
            corners.add(new PointF((float) sortedPoints[0].x, (float) sortedPoints[0].y));
            corners.add(new PointF((float) sortedPoints[1].x, (float) sortedPoints[1].y));
            corners.add(new PointF((float) sortedPoints[2].x, (float) sortedPoints[2].y));
            corners.add(new PointF((float) sortedPoints[3].x, (float) sortedPoints[3].y));
            // Native Mats are freed explicitly here and below because their pixel memory lives
            // outside the Java heap.
            rect.release();
        } else {
            Log.d("", "Can't find rectangle!");
        }

        processed.release();
        smallerImage.release();
        img.release();
        return corners;
    }

    /**
     * Expects at least four points from the view; they are sorted again, so the order the view
     * returns them in does not matter.
     */
    private Mat warpToPoints(Mat originalImage, List<PointF> points) {
        Point[] ptsArray = new Point[] {
                new Point(points.get(0).x, points.get(0).y),
                new Point(points.get(1).x, points.get(1).y),
                new Point(points.get(2).x, points.get(2).y),
                new Point(points.get(3).x, points.get(3).y)};
        Point[] sortedPoints = sortCorners(ptsArray);
        return warpQuad(originalImage, sortedPoints);
    }

    /**
     * Converts src in place: grayscale, then blur, then each pixel becomes 255 if it exceeds the
     * Gaussian-weighted mean of its 11x11 neighbourhood minus 2, otherwise 0, which evens out
     * uneven lighting across the page.
     */
    private Bitmap binarizeToBitmap(Mat src) {
        Imgproc.cvtColor(src, src, Imgproc.COLOR_BGR2GRAY);

        Imgproc.GaussianBlur(src, src, new Size(5, 5), 0);

        Imgproc.adaptiveThreshold(src, src, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY, 11, 2);
        Bitmap bmp = Bitmap.createBitmap(src.cols(), src.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(src, bmp);

        return bmp;
    }

    /**
     * Picks corners by coordinate sums, with y growing downward: the smallest x+y is top-left, the
     * largest x+y is bottom-right, the smallest y-x is top-right and the largest y-x is
     * bottom-left. For (10,10), (90,12), (88,95) and (8,92), the sums pick (10,10) and (88,95),
     * and the differences pick (90,12) at -78 and (8,92) at 84.
     */
    private Point[] sortCorners(Point[] corners) {
        ArrayList<Point> centerPoints = new ArrayList<>(Arrays.asList(corners));
        Point[] sortedPoints = new Point[] {null, null, null, null};

        Comparator<Point> tlComparator = new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                Double c1 = Double.valueOf(o1.y + o1.x);
                Double c2 = Double.valueOf(o2.y + o2.x);
                return c1.compareTo(c2);
            }
        };

        Comparator<Point> blComparator = new Comparator<Point>() {
            @Override
            public int compare(Point o1, Point o2) {
                Double c1 = Double.valueOf(o1.y - o1.x);
                Double c2 = Double.valueOf(o2.y - o2.x);
                return c1.compareTo(c2);
            }
        };

        sortedPoints[0] = Collections.min(centerPoints, tlComparator);
        sortedPoints[2] = Collections.max(centerPoints, tlComparator);

        sortedPoints[1] = Collections.min(centerPoints, blComparator);
        sortedPoints[3] = Collections.max(centerPoints, blComparator);

        return sortedPoints;
    }

    /**
     * Maps the quad to an upright rectangle at full resolution. Sides are measured in the 500-high
     * space, and the longer side of each opposite pair sets the output size, all multiplied by
     * scale. A 2000-high original gives a scale of 4, so a corner at (100,50) becomes (400,200).
     */
    private Mat warpQuad(Mat original, Point[] sortedCorners) {
        double scale = original.size().height / 500.0;
        Point tl = sortedCorners[0];
        Point tr = sortedCorners[1];
        Point br = sortedCorners[2];
        Point bl = sortedCorners[3];

        double w1 = Math.sqrt(Math.pow(br.x - bl.x, 2) + Math.pow(br.y - bl.y, 2));
        double w2 = Math.sqrt(Math.pow(tr.x - tl.x, 2) + Math.pow(tr.y - tl.y, 2));

        double h1 = Math.sqrt(Math.pow(tr.x - br.x, 2) + Math.pow(tr.y - br.y, 2));
        double h2 = Math.sqrt(Math.pow(tl.x - bl.x, 2) + Math.pow(tl.y - bl.y, 2));

        double maxWidth = Math.max(w1, w2) * scale;
        double maxHeight = Math.max(h1, h2) * scale;

        // Four-channel 8-bit output, matching the RGBA Mat that Utils.bitmapToMat produces from
        // the original.
        Mat destImage = new Mat((int) maxHeight, (int) maxWidth, CvType.CV_8UC4);
        Mat originalPointsMat = new Mat(4, 1, CvType.CV_32FC2);
        Mat destPointsMat = new Mat(4, 1, CvType.CV_32FC2);

        double[] tlArray = new double[] {tl.x * scale, tl.y * scale};
        double[] trArray = new double[] {tr.x * scale, tr.y * scale};
        double[] brArray = new double[] {br.x * scale, br.y * scale};
        double[] blArray = new double[] {bl.x * scale, bl.y * scale};
        // Source points are in the same tl, tr, br, bl order as the destination corners below, so
        // each corner lands on its matching rectangle corner.
        originalPointsMat.put(0, 0, tlArray[0], tlArray[1], trArray[0], trArray[1], brArray[0], brArray[1], blArray[0], blArray[1]);

        double[] wraped = new double[] {0, 0,
                maxWidth, 0,
                maxWidth, maxHeight,
                0, maxHeight};
        destPointsMat.put(0, 0, wraped);

        Mat warpMatrix = Imgproc.getPerspectiveTransform(originalPointsMat, destPointsMat);
        // The output size is taken from destImage itself, so the result is maxWidth by maxHeight
        // after both are truncated to int.
        Imgproc.warpPerspective(original, destImage, warpMatrix, destImage.size());
        originalPointsMat.release();
        destPointsMat.release();
        warpMatrix.release();
        return destImage;
    }
}
