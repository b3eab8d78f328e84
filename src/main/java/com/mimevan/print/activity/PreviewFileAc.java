/*
 * Previews a file before a print order is placed and passes the user on to order confirmation.
 * initData reads the file's details from the launching Intent and uses the views that initView
 * found, so initView must run first. A JPEG is shown as a single page in a ViewPager with an
 * indicator. Any other type is downloaded from "url" into the app cache on a background AsyncTask
 * and displayed in a PDFView once the download finishes. The next button forwards the details to
 * OrderConfirmAc with request code 210. When that screen returns OK, its data URI is handed back
 * to this screen's caller as "uri" and this screen closes, while pressing back returns
 * RESULT_FIRST_USER instead.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mimevan.androidbase.base.view.CircleIndicator;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.view.BaseAc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件预览
 */
public class PreviewFileAc extends BaseAc {
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private Button nextButton;
    private PreviewFileAc.ImagePagerAdapter pagerAdapter;
    private PDFView pdfView;
    private LinearLayout pdfContainer;
    /**
     * Filled in initData and read by ImagePagerAdapter, which holds one entry for a JPEG.
     */
    List<String> imagePaths;
    Long fileId;
    String fileUUID;
    String name;
    int pages;
    String path;
    String agreementUrl;
    String imgUrl;
    /**
     * The download source that downloadFile reads. The field name is used as the cache file's
     * name.
     */
    String url;
    Double prePageMoney;
    private TextView tipView;

    @Override
    public void initData() {
        // The launching Intent must carry extras. A missing numeric extra comes back as zero, so
        // fileId would be 0 and prePageMoney 0.0.
        fileId = getIntent().getExtras().getLong("fileId");
        fileUUID = getIntent().getExtras().getString("fileUUID");
        prePageMoney= getIntent().getExtras().getDouble("prePageMoney");
        name = getIntent().getExtras().getString("name");
        path = getIntent().getExtras().getString("path");
        agreementUrl = getIntent().getExtras().getString("agreementUrl");
        pages = getIntent().getExtras().getInt("pages");
        imgUrl = getIntent().getExtras().getString("imgUrl");

        // type must be present, because equals is called on it.
        String type = getIntent().getExtras().getString("type");
        url = getIntent().getExtras().getString("url");

        imagePaths = new ArrayList<>();
        // Only JPEG takes the image path, and every other type is treated as a PDF to download.
        if (type.equals(PrintFileTypeEnum.JPEG.getType())) {
            // The image comes from "localpath", not from "url", so the pager has exactly one page.
            imagePaths.add(getIntent().getExtras().getString("localpath"));
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            pdfContainer.setVisibility(View.GONE);
            pagerAdapter = new ImagePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            indicator.refresh();
            indicator.setViewPager(viewPager);
            tipView.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            pdfContainer.setVisibility(View.VISIBLE);
            // The argument is ignored, because doInBackground reads the name field directly.
            new DownloadTask().execute(name);
        }


    }

    @Override
    public void initEvent() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putLong("fileId", fileId);
                bundle.putString("fileUUID", fileUUID);
                // prePageMoney was set from getDouble, so unboxing it here cannot meet null.
                bundle.putDouble("prePageMoney", prePageMoney);
                bundle.putString("name", name);
                bundle.putString("path", path);
                bundle.putInt("pages", pages);
                bundle.putString("agreementUrl", agreementUrl);
                bundle.putString("imgUrl", imgUrl);
                // Request code 210 is what onActivityResult checks to know the confirmation screen
                // has returned.
                forwardForResult(OrderConfirmAc.class, 210, bundle);
            }
        });
    }

    @Override
    public void initTitleBar() {
        // 初始化标题栏样式
        setBackButton();

    }

    @Override
    public void initView() {
        setContentView(R.layout.ac_pr_file);
        viewPager = findViewById(R.id.lvp_banner);
        indicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.btn_next);
        pdfView = findViewById(R.id.pdfView);
        pdfContainer=findViewById(R.id.ll_pdfView);
        tipView = findViewById(R.id.tip);
        setStatusBarDarMode(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and any non-OK result leave this screen open.
        if (resultCode == RESULT_OK && requestCode == 210) {
            Intent intent = new Intent();
            intent.putExtra("uri", data.getData());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        // 通过意图和活动的结果码，把数据传回上一个活动
        setResult(RESULT_FIRST_USER, intent);
        super.onBackPressed();
    }

    @Override
    public void onSuccessResultHttpData(int restFulStatusFlag, Object entity) {
        super.onSuccessResultHttpData(restFulStatusFlag, entity);
    }

    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows imagePaths, which is one for a JPEG preview.
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ViewPager pager = (ViewPager) view;
            ImageLoader loader = ImageLoader.getInstance();
            // Placeholders cover an empty URI, a failed load and a load still in progress. Results
            // are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.qrcode_default_grid_scan_line)
                    .showImageOnFail(R.mipmap.default_error).showImageOnLoading(R.mipmap.default_error)
                    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            View imageLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_photo_image, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
            // 显示图像
            if (!TextUtils.isEmpty(imagePaths.get(position))) {
                try {
                    // Any path containing "http", in any letter case, is loaded through
                    // ImageLoader with "?imageslim" appended. Anything else, such as a content
                    // URI, is set directly on the ImageView.
                    if (imagePaths.get(position).toLowerCase().indexOf("http") == -1) {
                        imageView.setImageURI(Uri.parse(imagePaths.get(position)));
                    } else {
                        loader.displayImage(imagePaths.get(position) + "?imageslim", imageView, options);
                    }
                } catch (Exception e) {

                }
            }
            // 添加到缓冲区
            pager.addView(imageLayout);
            // The inflated layout itself is the key object, which is why isViewFromObject only
            // compares identity.
            return imageLayout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // 删除缓冲区的界面
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Runs on the AsyncTask's background thread. It GETs url and writes the body to the cache
     * "file" folder under fileName, replacing any existing file with that name. It returns that
     * File, or null if any exception occurs. Connecting and reading each time out after 10
     * seconds.
     */
    private File downloadFile(String fileName) {
        Log.i("PreviewFileAc", "文件下载: 开始下载" + fileName);
        HttpURLConnection httpConnection = null;
        InputStream input = null;
        FileOutputStream output = null;
        File file = null;

        try {
            URL downloadUrl = new URL(url);
            httpConnection = (HttpURLConnection) downloadUrl.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoOutput(false);
            httpConnection.setConnectTimeout(10 * 1000);
            httpConnection.setReadTimeout(10 * 1000);
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.setRequestProperty("Charset", "UTF-8");
            // The bytes are saved as they come, so the file must not arrive compressed.
            httpConnection.setRequestProperty("Accept-Encoding", "identity");
            Log.i("PreviewFileAc", "文件下载:" + fileName + " 开始下载");
            httpConnection.connect();
            input = httpConnection.getInputStream();

            // The folder is created on first use and reused for later downloads.
            File path = new File(getCacheDir() + "/file");
            if (!path.exists()) {
                path.mkdirs();
            }

            file = new File(path, fileName);
            output = new FileOutputStream(file);

            // Copies in 10 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[10 * 1024];
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            Log.i("PreviewFileAc", "文件下载:" + fileName + " 文件下载完成");
        } catch (Exception e) {
            Log.e("PreviewFileAc", e.toString());
            // Returning from the catch still runs the finally block, so both streams are closed on
            // failure too.
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        return file;
    }

    private class DownloadTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            // Runs off the main thread, so the network call does not block the UI.
            return downloadFile(name);
        }

        @Override
        protected void onPostExecute(File result) {
            // onPostExecute runs on the main thread. A failed download leaves the PDF area blank
            // and shows no message.
            if ((result == null) || !result.exists()) {
                return;
            }

            // Opens at the first page, scrolls vertically with swiping enabled, shows a scroll
            // handle and puts a spacing of 10 between pages, and load starts the rendering.
            PDFView.Configurator pCreat = pdfView.fromFile(result);
            pCreat.defaultPage(0);
            pCreat.swipeHorizontal(false);
            pCreat.enableSwipe(true);
            pCreat.scrollHandle(new DefaultScrollHandle(PreviewFileAc.this)); //为pdf设置一个滚动条
            pCreat.spacing(10);
            pCreat.load();
        }
    }

}
