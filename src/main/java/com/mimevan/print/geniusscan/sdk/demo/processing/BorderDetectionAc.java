/*
 * Loads a page's original image at full size and shows it scaled to a height of 2138 so the user
 * can drag a quadrilateral over it. On accept, WarpTask corrects the perspective of the selected
 * area on the full image and writes a colour crop to the page's cropped file and a black and white
 * version to its binarized file. It then opens ImageProcessingAc with the page. Selected points
 * are in preview coordinates, and perspectiveWarp maps them back by image height / 2138, so the
 * preview height and that constant must match. OpenCV is loaded from initView before any warp.
 */
package com.mimevan.print.geniusscan.sdk.demo.processing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mimevan.androidbase.util.BitmapUtils;
import com.mimevan.print.OpenCvLoaderCallback;
import com.mimevan.print.R;
import com.mimevan.print.scan.ScanFile;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.geniusscan.sdk.demo.enhance.ImageProcessingAc;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.QuadrilateralSelectionImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.cordova.LOG;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import static java.lang.Math.max;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * 边框检测页面
 * Takes a scan and gives user ability to modify the corners
 */
public class BorderDetectionAc extends BaseAc {

    private RelativeLayout acceptButton;
    private QuadrilateralSelectionImageView pointsView;
    private RelativeLayout removeButton;
    private ScanItem page;
    /**
     * Full-resolution RGB565 decode of the original image, decoded in both initView and onResume;
     * WarpTask reads it.
     */
    Bitmap originalBitmap;
    /**
     * Reused for both the cropped and the binarized output in WarpTask.
     */
    Bitmap resultBitmap;
    OpenCvLoaderCallback openCvCallback;

    @Override
    public void initEvent() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsView.getPoints();
                // The warp starts only if the original image was decoded, since a failed decode
                // leaves originalBitmap null.
                if(originalBitmap != null){
                    new WarpTask().execute();
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsView.setPoints(null);
            }
        });
    }

    @Override
    public void initTitleBar() {

        setBackButton();

    }

    @Override
    public void initView() {

        setContentView(R.layout.border_detection_ac);
        new ProgressDialog(this);

        pointsView = (QuadrilateralSelectionImageView) findViewById(R.id.image_view);

        acceptButton = (RelativeLayout) findViewById(R.id.button_accept);
        removeButton = (RelativeLayout) findViewById(R.id.button_no_crop);


        //屏幕的宽
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        try{
            page = getIntent().getParcelableExtra("page");

            originalBitmap = BitmapUtils.decodeRgb565(page.getOriginalImage().getAbsolutePath(this));
            // The height 2138 is the preview scale that perspectiveWarp assumes when it converts
            // points.
            pointsView.setImageBitmap(scaleToHeight(originalBitmap,2138));
        }catch (OutOfMemoryError e){
            showToast("文件处理失败！请重新拍照重试！");
        }

        // A successful load needs no action; every other status goes to the superclass handler.
        openCvCallback = new OpenCvLoaderCallback(this){
            @Override
            public void onManagerConnected(int status) {
                switch (status) {
                    case LoaderCallbackInterface.SUCCESS:
                        // 加载成功时无需处理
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
    protected void onDestroy() {
        super.onDestroy();

        if(originalBitmap != null){
            originalBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            originalBitmap = BitmapUtils.decodeRgb565(page.getOriginalImage().getAbsolutePath(this));
            pointsView.setImageBitmap(scaleToHeight(originalBitmap,2138));
        }catch (OutOfMemoryError e){
            showToast("文件处理失败！请重新拍照重试！");
        }
        page.refresh();
    }

    private void initOpenCv(){
        // initDebug tries the bundled native libraries. Only if that fails does loading go through
        // the asynchronous manager; otherwise the callback is invoked directly, so both paths
        // reach the same handler.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, this, openCvCallback);
        } else {
            openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Replaces any existing file with a PNG (the quality argument does not affect lossless PNG),
     * adds a copy to the MediaStore image collection and asks the media scanner to index the file.
     * Write errors are only printed, so the path is returned even when nothing was written.
     */
    public String saveBitmapToFile(Bitmap bitmap ,ScanFile file) {

        File f = new File(file.getAbsolutePath(this));
        if (f.exists())
            f.delete();
        try {

            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {

            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), file.getFileName(), null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        sendBroadcast(intent);
        return f.getPath();
    }

    private Bitmap matToBitmap(Mat mat){
        LOG.d("aaaa:",mat.cols()+"|"+mat.rows());

        // The bitmap takes the Mat's size, and the result is rescaled to the 2138 preview height.
        Bitmap bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bmp);
        bmp = scaleToHeight(bmp,2138);
        return bmp;
    }

    /**
     * Keeps the aspect ratio: for 3000x4000 to height 2138, the rate is 4000/2138 ≈ 1.871 and the
     * width is (int)(3000/1.871) = 1603. Filtering is off, so pixels are sampled without
     * smoothing.
     */
    private Bitmap scaleToHeight(Bitmap bitmap,int height){
        double h = bitmap.getHeight();
        double currentRate = h/height;
        int width = (int)(bitmap.getWidth()/currentRate);

        return Bitmap.createScaledBitmap(
                bitmap, width, height, false);
    }

    /**
     * The polygon must hold at least four points in preview coordinates; only the first four are
     * used.
     */
    private Mat warpToQuadrangle(Mat img, List<PointF> polygon) {
        Point[] corners = new Point[]{
                new Point(polygon.get(0).x, polygon.get(0).y),
                new Point(polygon.get(1).x, polygon.get(1).y),
                new Point(polygon.get(2).x, polygon.get(2).y),
                new Point(polygon.get(3).x, polygon.get(3).y)
        };
        corners = sortCorners(corners);
        return perspectiveWarp(img, corners);
    }

    /**
     * Converts to grey, applies a 5x5 Gaussian blur, then an adaptive Gaussian threshold over
     * 11x11 blocks with offset 2, giving pure black or white (255) pixels. The input Mat is
     * overwritten, and the output is scaled to height 3000.
     */
    private Bitmap enhanceToBitmap(Mat image) {
        Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(image, image, new Size(5, 5), 0);
        Imgproc.adaptiveThreshold(image, image, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 2);
        Bitmap bitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);
        return scaleToHeight(bitmap,3000);
    }

    /**
     * Orders the points as top-left, top-right, bottom-right, bottom-left. For
     * (0,0),(10,0),(10,20),(0,20), x+y gives 0,10,30,20, so top-left is (0,0) and bottom-right is
     * (10,20). y-x gives 0,-10,10,20, so top-right is (10,0) and bottom-left is (0,20). A strongly
     * skewed shape can put one point in two slots.
     */
    private Point[] sortCorners(Point[] corners) {
        ArrayList<Point> cornersList = new ArrayList<Point>(Arrays.asList(corners));
        Point[] sorted = new Point[4];

        Comparator<Point> sumComparator = new Comparator<Point>() {
            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y + lhs.x).compareTo(rhs.y + rhs.x);
            }
        };

        Comparator<Point> diffComparator = new Comparator<Point>() {

            @Override
            public int compare(Point lhs, Point rhs) {
                return Double.valueOf(lhs.y - lhs.x).compareTo(rhs.y - rhs.x);
            }
        };

        sorted[0] = Collections.min(cornersList, sumComparator);
        sorted[2] = Collections.max(cornersList, sumComparator);
        sorted[1] = Collections.min(cornersList, diffComparator);
        sorted[3] = Collections.max(cornersList, diffComparator);
        return sorted;
    }


    private Mat perspectiveWarp(Mat image, Point[] points) {
        // 选点时预览图高度为 2138，换算回原图尺寸
        double real2workPreviewRatio = image.size().height / 2138.0;
        Point topLeft = points[0];
        Point topRight = points[1];
        Point bottomRight = points[2];
        Point bottomLeft = points[3];
        double widthA = sqrt(pow((bottomRight.x - bottomLeft.x), 2) + pow((bottomRight.y - bottomLeft.y), 2)) * real2workPreviewRatio;
        double widthB = sqrt(pow((topRight.x - topLeft.x), 2) + pow((topRight.y - topLeft.y), 2)) * real2workPreviewRatio;
        // The output takes the longer of each pair of opposite edges, measured after scaling to
        // full size.
        double maxWidth = max(widthA, widthB);
        double heightA = sqrt(pow((topRight.x - bottomRight.x), 2) + pow((topRight.y - bottomRight.y), 2)) * real2workPreviewRatio;
        double heightB = sqrt(pow((topLeft.x - bottomLeft.x), 2) + pow((topLeft.y - bottomLeft.y), 2)) * real2workPreviewRatio;
        double maxHeight = max(heightA, heightB);
        Mat result = new Mat((int) maxHeight, (int) maxWidth, CvType.CV_8UC4);
        Mat srcPoints = new Mat(4, 1, CvType.CV_32FC2);
        Mat dstPoints = new Mat(4, 1, CvType.CV_32FC2);
        double[] p = new double[8];
        p[0] = topLeft.x * real2workPreviewRatio;
        p[1] = topLeft.y * real2workPreviewRatio;
        p[2] = topRight.x * real2workPreviewRatio;
        p[3] = topRight.y * real2workPreviewRatio;
        p[4] = bottomRight.x * real2workPreviewRatio;
        p[5] = bottomRight.y * real2workPreviewRatio;
        p[6] = bottomLeft.x * real2workPreviewRatio;
        p[7] = bottomLeft.y * real2workPreviewRatio;
        srcPoints.put(0, 0, p);
        // The destination rectangle corners follow the same top-left, top-right, bottom-right,
        // bottom-left order as p, which getPerspectiveTransform relies on to pair the points.
        dstPoints.put(0, 0, 0.0, 0.0, maxWidth, 0.0, maxWidth, maxHeight, 0.0, maxHeight);
        Mat warpMat = Imgproc.getPerspectiveTransform(srcPoints, dstPoints);
        Imgproc.warpPerspective(image, result, warpMat, result.size());
        srcPoints.release();
        dstPoints.release();
        warpMat.release();
        return result;
    }


    /**
     * Runs the crop and binarize steps off the UI thread behind a non-cancelable progress dialog,
     * then moves to the processing screen.
     */
    class WarpTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            List<PointF> polygon = pointsView.getPoints();
            Mat image = new Mat();
            try{
                // The Mat is built from the full-resolution bitmap, not from the 2138-high
                // preview.
                Utils.bitmapToMat(originalBitmap,image);
                Mat original = warpToQuadrangle(image, polygon);
                resultBitmap = matToBitmap(original);
                saveBitmapToFile(resultBitmap,page.getCroppedFile());

                // A second warp is made because enhanceToBitmap overwrites its input Mat.
                Mat enhanced = warpToQuadrangle(image, polygon);
                resultBitmap = enhanceToBitmap(enhanced);
                saveBitmapToFile(resultBitmap,page.getBinarizedFile());
                image.release();
                enhanced.release();
            } finally {
                if (resultBitmap != null) {
                    originalBitmap.recycle();
                }
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BorderDetectionAc.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            Intent intent = new Intent(BorderDetectionAc.this, ImageProcessingAc.class);
            // ImageProcessingAc reads this extra under the same "page" key.
            intent.putExtra("page",page);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {

    }

    public void select(View view) {


    }
}
