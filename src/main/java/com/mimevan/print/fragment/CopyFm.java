/*
 * Turns pages captured by the scanning activity into a printable document. startScan asks for
 * three permissions one at a time and then opens ScanCopyActivity. On each onResume the fragment
 * reads the ScanCache list to fill a thumbnail strip and a swipeable pager, and currentPosition
 * keeps the two in step. The print button has PdfTask write the cached page images into a PDF on a
 * background thread; importFile then copies that PDF into the app cache, stores a PrintFileDto in
 * Realm, and uploadFile posts it to the conversion server, whose reply opens PreviewFileAc. The
 * share button builds the same PDF and hands it to other apps through a FileProvider URI.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mimevan.androidbase.base.commEnum.StatusEnum;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.network.AsyncHttpHelper;
import com.mimevan.androidbase.base.view.HorizontalListView;
import com.mimevan.androidbase.util.DateUtils;
import com.mimevan.androidbase.util.DeviceUtils;
import com.mimevan.androidbase.util.FileUtils;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.activity.PreviewFileAc;
import com.mimevan.print.adapter.ImgListviewAdapter;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.scan.PdfPageEvent;
import com.mimevan.print.scan.ScanCache;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.entity.FileUploadPayEntity;
import com.mimevan.print.entity.PrintFileDto;
import com.mimevan.print.geniusscan.sdk.demo.camera.ScanCopyActivity;
import com.mimevan.print.view.BaseFm;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.InitializationException;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFPage;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFSize;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * @Description: 复印
 * @Package com.mimevan.print.fragment
 */
public class CopyFm extends BaseFm {


    Button copyButton;
    Button copyAgainButton;
    Button printButton;

    LinearLayout noDataLayout;
    LinearLayout imagesLayout;

    ImgListviewAdapter imageAdapter;
    HorizontalListView imageListView;


    /**
     * Page size given to each PDFPage, A4 in inches. The file that writePdf produces takes its
     * page size from iText's A4 instead.
     */
    private static final PDFSize PAGE_SIZE = new PDFSize(8.27f, 11.69f);
    /**
     * Set by generatePdf, then read in the upload reply as both the name and the path sent to the
     * preview screen, so it always holds the name from the latest print request.
     */
    private String fileName;
    /**
     * Opened in createView and closed in onDestroy. importFile writes to it and both reply
     * handlers read from it, so those must run between these two calls.
     */
    private Realm realm;
    /**
     * 图片滚动页
     */
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Index of the page shown in the pager. onResume sets it to the last page, thumbnail taps and
     * swipes update it, and toggling delete mode returns the pager to it.
     */
    int currentPosition = 0;

    //删除模式
    boolean deleteMode = false;


    @Override
    protected View createView() {

        // Realm must be open before any import or server reply uses it.
        realm = Realm.getDefaultInstance();

        setStatusBarDarkMode(true);
        View view = getInflater().inflate(R.layout.fm_copy, null);
        copyButton = (Button) view.findViewById(R.id.btn_copy);
        copyAgainButton = (Button) view.findViewById(R.id.btn_agin_copy);
        printButton = (Button) view.findViewById(R.id.btn_print);
        imageListView = (HorizontalListView) view.findViewById(R.id.hlv_img);
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_nodata);
        imagesLayout = (LinearLayout) view.findViewById(R.id.ll_imgs);
        ImageView imgView =(ImageView)view.findViewById(R.id.main_img);
        viewPager=(ViewPager)view.findViewById(R.id.lvp_banner);
        return view;
    }

    @Override
    public void initTitleBar() {

        // Both right buttons are shown or hidden as a pair, by indices 0 and 1, in onResume and
        // removePage. This one toggles delete mode.
        setRightButton(R.drawable.icon_top_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteMode = !deleteMode;
                // Because getItemPosition returns POSITION_NONE while pages exist, this rebuilds
                // every page, and each rebuilt page reads deleteMode again to show or hide its
                // close icon. The current page is then restored.
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentPosition);
            }
        });

        setRightButton(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the same PDF as generatePdf, but under a local name, so the fileName
                // field used by the upload reply stays unchanged.
                String fileName = "photocopy" + DateUtils.currentTimestamp() + ".pdf";
                final File pdfFile = new File(getActivity().getExternalCacheDir(), fileName);
                ArrayList<PDFPage> pdfPages = new ArrayList<PDFPage>();
                final ArrayList<String> imagePaths = new ArrayList<String>();
                // Page images are added in ScanCache order, so the PDF pages follow the order of
                // the thumbnail strip.
                for (ScanItem item : ScanCache.getInstance(getActivity()).getScans()) {
                    pdfPages.add(new PDFPage(item.getEnhancedImage().getAbsolutePath(getActivity()), PAGE_SIZE));
                    imagePaths.add(item.getPageImage().getAbsolutePath(getActivity()));
                }

                try {
                    new PdfTask(pdfFile, imagePaths, new PdfCallback() {
                        @Override
                        public void call() {
                            // The receiving app reads the PDF from the external cache through a
                            // content URI whose authority is the package name plus
                            // ".fileprovider".
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", pdfFile);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("application/pdf");
                            startActivity(intent);
                        }
                    }).execute();
                } catch (Exception exception) {
                    // This catch covers only creating and starting the task; PdfTask.onPostExecute
                    // reports failures while the PDF is being written.
                    Toast.makeText(getActivity(), "文档生成失败。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void initData() {
        try {
            // Runs during setup so the scanning library is ready before ScanCopyActivity is
            // opened; an initialization failure is ignored and the fragment still loads.
            GeniusScanLibrary.init(getContext(), "YOUR_GENIUS_SCAN_LICENSE_KEY");
        } catch (InitializationException e) {

        }
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // The three checks run in a fixed order. When one does not pass, onPermissionGranted later
        // calls startScan again with that request code, so the chain restarts from the top until
        // all three pass and the scan activity opens.
        if (requestPermission(Manifest.permission.READ_PHONE_STATE, 9994)) {
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 9991)) {
                if (requestPermission(Manifest.permission.CAMERA, 9993)) {
                    Intent intent = new Intent(getActivity(), ScanCopyActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    public List<ScanItem> getPageItems() {
        // The pager, the thumbnail strip and removePage all go through this call, so they all work
        // on the same ScanCache list.
        return ScanCache.getInstance(getActivity()).getScans();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Each of the three request codes restarts the permission chain in startScan.
        switch (requestCode) {
            case 9994:
                startScan();
                break;
            case 9991:
                startScan();
                break;
            case 9993:
                startScan();
                break;
        }
    }

    @Override
    public void initEvent() {

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first copy and the copy-again button both open the same scan flow, and new
                // pages are added to ScanCache.
                startScan();
            }
        });

        copyAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the pipeline that generates the PDF, imports it and uploads it.
                generatePdf();
            }
        });


        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a thumbnail moves the pager; the pager's onPageSelected then marks the
                // same thumbnail as selected.
                viewPager.setCurrentItem(position);
                currentPosition = position;
            }
        });



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeping this in step with swipes lets a delete-mode toggle return to the page
                // being viewed.
                currentPosition = position;
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Both adapters are rebuilt on each resume, so pages captured in ScanCopyActivity appear
        // on return. With 3 pages, currentPosition becomes 2, the last page.
        final int pagecount=getPageItems().size();
        if(pagecount>0){
            currentPosition=pagecount-1;
            noDataLayout.setVisibility(View.GONE);
            imagesLayout.setVisibility(View.VISIBLE);

            imageAdapter = new ImgListviewAdapter(getActivity(), getPageItems());
            imageListView.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();

            // The delete and share buttons are shown only while at least one page exists.
            titleView.showRightButton(0);
            titleView.showRightButton(1);

            pagerAdapter = new PhotoPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(pagecount);
        }else{
            imagesLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            titleView.hiddenRightButton(0);
            titleView.hiddenRightButton(1);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getDefaultInstance in createView.
        realm.close();
    }

    @Override
    public void onHttpSuccess(int requestId, Object baseResult) {
        super.onHttpSuccess(requestId, baseResult);
        // For request 320, builds the same preview bundle as uploadFile, taking its values from a
        // FileUploadPayEntity.
        if (requestId == 320 && baseResult != null) {
            FileUploadPayEntity entity = (FileUploadPayEntity) baseResult;
            Bundle bundle = new Bundle();
            bundle.putLong("fileId", entity.getFileId());
            bundle.putString("fileUUID", entity.getFileUUID());
            bundle.putDouble("prePageMoney", entity.getPrePageMoney().doubleValue());
            bundle.putString("name", "复印文档" + DateUtils.formatNow());
            bundle.putString("path", entity.getFileName());
            bundle.putInt("pages", entity.getFilePages());
            bundle.putString("agreementUrl", entity.getAgreementUrl());
            bundle.putString("imgUrl", entity.getImgUrl());
            RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
            // loaclId is a string and is parsed to a Long to match the numeric Realm id that
            // importFile assigned.
            query.equalTo("id", Long.valueOf(entity.getLoaclId()));
            PrintFileDto dto = query.findFirst();
            bundle.putString("loaclId", entity.getLoaclId());
            bundle.putString("type", dto.getType());
            bundle.putString("localpath", dto.getLocalPath());
            // PreviewFileAc is opened with request code 330.
            forwardForResult(PreviewFileAc.class, 330, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 选中图片
     *
     * @param position
     */
    public void selectPage(int position) {
        // Marks the given index as selected in the strip and reloads the strip from the current
        // scan list.
        imageAdapter.setSelectposition(position);
        imageAdapter.setList(getPageItems());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one page per scan, reading getPageItems directly, so the page count and the page
     * contents follow the shared list.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        public int getCount() {
            return getPageItems().size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ViewPager viewPager = (ViewPager) container;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.item_page_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The close icon is shown only in delete mode, which the title-bar toggle switches.
            final ImageView tv_close = (ImageView) view.findViewById(R.id.tv_close);
            //根据模式 控制是否显示删除按钮
            if (deleteMode) {
                tv_close.setVisibility(View.VISIBLE);
            } else {
                tv_close.setVisibility(View.GONE);
            }
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position is fixed when the page is built. Each notifyDataSetChanged rebuilds
                    // all pages, so after a removal the indices match the list again.
                    removePage(position);
                }
            });

            options.inSampleSize = 2;
            // Shows the page image rather than the enhanced image, with the same fallback drawable
            // while loading and on error.
            com.bumptech.glide.DrawableRequestBuilder<String> builder = com.bumptech.glide.Glide.with(getActivity()).load(getPageItems().get(position).getPageImage().getAbsolutePath(getActivity()));
            builder.placeholder(R.mipmap.default_error);
            builder.error(R.mipmap.default_error);
            builder.into(imageView);

            // The inflated view is also the key object returned, which is why isViewFromObject
            // compares identity.
            viewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page. This is
            // how delete-mode changes and removals reach pages that are already built.
            if(getPageItems().size()>0){
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    public void removePage(int position) {
        // Removes the page from the shared list, so the page is also gone from the PDF built
        // later.
        getPageItems().remove(position);
        if (getPageItems().size() > 0) {
            // Clamps the index to the shortened list. Removing index 2 of 3 leaves 2 pages and
            // moves to index 1; removing index 0 of 3 stays at 0, which now shows the former
            // second page.
            if (position > getPageItems().size() - 1) {
                position = getPageItems().size() - 1;
            }
            imageAdapter.setSelectposition(position);
            imageAdapter.notifyDataSetChanged();

            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position);
        } else {

            // With no pages left, the gallery and both right buttons are hidden, as in onResume.
            noDataLayout.setVisibility(View.VISIBLE);
            imagesLayout.setVisibility(View.GONE);

            titleView.hiddenRightButton(0);
            titleView.hiddenRightButton(1);
        }
    }

    /**
     * Writes one A4 page per image path, in list order, into the file at pdfFilePath.
     */
    private void writePdf(String pdfFilePath, List<String> imagePaths) throws IOException, DocumentException {
        Document document = new Document();
        PdfWriter writer =PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
        // Registered before open so its handlers receive events for every page.
        writer.setPageEvent(new PdfPageEvent());
        document.open();


        for (int i = 0; i < imagePaths.size(); i++) {

            document.newPage();

            Image image = Image.getInstance(imagePaths.get(i));

            //不裁剪 自动缩放
            image.scaleToFit(com.itextpdf.text.PageSize.A4.getWidth() - 0, com.itextpdf.text.PageSize.A4.getHeight() - 0);
            // Centres the scaled image. For the 421 x 842 example, x = (595 - 421) / 2 = 87 and y
            // = 0.
            image.setAbsolutePosition((com.itextpdf.text.PageSize.A4.getWidth() - image.getScaledWidth()) / 2, (com.itextpdf.text.PageSize.A4.getHeight() - image.getScaledHeight()) / 2);


            document.add(image);
        }
        // Closing the document finishes the PDF in the file; callers use the file only after this
        // returns.
        document.close();

    }


    /**
     * Runs writePdf off the main thread behind a progress dialog that cannot be cancelled. On the
     * main thread afterwards, it either runs the callback or shows the failure toast.
     */
    class PdfTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private PdfCallback callback;
        File pdfFile =null;
        ArrayList<String> imagePaths = new ArrayList<>();
        /**
         * Becomes true only if writePdf returns without throwing, so the callback never sees a
         * partly written file.
         */
        boolean success=false;

        public PdfTask(File pdfFile,ArrayList<String> imagePaths,PdfCallback callback) {
            this.callback = callback;
            this.pdfFile =pdfFile;
            this.imagePaths=imagePaths;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                writePdf(this.pdfFile.getAbsolutePath(), this.imagePaths);
                success = true;
            } catch (Exception exception) {
                Log.e("ccc", "pdf", exception);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the callback runs, so the callback can open its own
            // dialogs.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (success)
                callback.call();
            else
                Toast.makeText(getActivity(), "文档生成失败。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Continuation that PdfTask runs on the main thread after the PDF has been written.
     */
    interface PdfCallback {
        void call();
    }

    // 生成PDF文档
    private void generatePdf() {
        // Stored in the field because the upload reply later sends this name to the preview
        // screen.
        fileName = "photocopy" + DateUtils.currentTimestamp() + ".pdf";
        final File pdfFile = new File(getActivity().getExternalCacheDir(), fileName);
        ArrayList<PDFPage> pdfPages = new ArrayList<PDFPage>();

        ArrayList<String> imagePaths = new ArrayList<String>();
        for (ScanItem item : ScanCache.getInstance(getActivity()).getScans()) {
            pdfPages.add(new PDFPage(item.getEnhancedImage().getAbsolutePath(getActivity()), PAGE_SIZE));
            imagePaths.add(item.getPageImage().getAbsolutePath(getActivity()));
        }

        try {
            new PdfTask(pdfFile, imagePaths, new PdfCallback() {
                @Override
                public void call() {
                    // A file URI sends importFile down its file branch, where the size comes from
                    // File.length and the type from the ".pdf" extension.
                    importFile(Uri.fromFile(pdfFile));
                }
            }).execute();
        } catch (Exception exception) {
            Toast.makeText(getActivity(), "文档生成失败。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the size, MIME type and an input stream from a file or content URI. Files with an
     * unknown type, or not smaller than HomeFm.MAX_FILE_SIZE, are rejected; the rest are copied to
     * the app cache, recorded in Realm and uploaded.
     */
    public void importFile(Uri uri) {
        try {
            LogUtils.info("uri:" + uri.toString());

            String type = "";
            Long fileSize = 0L;
            InputStream is = null;
            if ("file".equals(uri.getScheme())) {
                fileSize = new File(uri.getPath()).length();
                // The extension is taken from the URI string, so a path ending in ".pdf" maps to
                // "application/pdf".
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (extension != null) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                is = new BufferedInputStream(new FileInputStream(uri.getPath()));
            } else if ("content".equals(uri.getScheme())) {
                Cursor returnCursor =
                        getActivity().getContentResolver().query(uri, null, null, null, null);
                if (returnCursor != null && returnCursor.getCount() != 0) {
                    // Throws if the display name column is missing, even though only the size is
                    // read.
                    returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();

                    fileSize = returnCursor.getLong(sizeIndex);
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    type = contentResolver.getType(uri);
                    is = contentResolver.openInputStream(uri);
                }

                if (returnCursor != null) {
                    returnCursor.close();
                }
            }

            PrintFileDto model = new PrintFileDto();
            model.setName("打印复印文档");
            model.setSize(fileSize);
            model.setSizeDesc(FileUtils.formatFileSize(fileSize, true));
            //获取文件类型
            PrintFileTypeEnum printFileTypeEnum = PrintFileTypeEnum.getEnumByCode(type);
            if (printFileTypeEnum == null) {
                showToast("不支持该文档类型");
                if (is != null) {
                    is.close();
                }
                return;
            }
            // Only files strictly smaller than the limit are imported; the toast states the limit
            // as 20MB.
            if (fileSize < HomeFm.MAX_FILE_SIZE) {
                model.setType(printFileTypeEnum.getType());
                model.setIcon(printFileTypeEnum.getIcon());
                model.setCreatetime(DateUtils.formatNow());
                model.setDeviceId(DeviceUtils.getDeviceId(getActivity()));
                // A stored user id is parsed to a Long; if none is stored, the record gets a null
                // user.
                model.setUserId(PreferenceUtil.getString("userId", null) != null ? Long.valueOf(PreferenceUtil.getString("userId", null)) : null);
                model.setStatus(StatusEnum.VALID.getValue());
                // The stored page count is a fixed value; the preview screen gets its count from
                // the upload reply instead.
                model.setPages(6);
                Long id = 1L;
                // The next id is one more than the current maximum, and 1 for an empty table; a
                // maximum of 7 gives 8.
                if (realm.where(PrintFileDto.class).max("id") != null) {
                    id = realm.where(PrintFileDto.class).max("id").longValue() + 1;
                }
                model.setId(id);
                //本地文件地址
                model.setLocalPath(StorageUtils.getCacheDirectory(getContext()) + File.separator + model.getName() + model.getId() + "." + printFileTypeEnum.getExtension());
                LogUtils.info("id:" + id);
                LogUtils.info("type:" + printFileTypeEnum.getType());
                LogUtils.info("size:" + model.getSize()); //大小 单位byte
                LogUtils.info("sizeDesc:" + model.getSizeDesc());//大小 单位M kb
                LogUtils.info("name:" + model.getName());
                LogUtils.info("localpath:" + model.getLocalPath());
                //实体文件
                FileUtils.copyStreamToFile(is, model.getLocalPath());

                realm.beginTransaction();
                realm.copyToRealm(model);
                realm.commitTransaction();

                //上传文件
                uploadFile(new File(model.getLocalPath()), String.valueOf(model.getId()));
                StorageUtils.getCacheDirectory(getActivity());
            } else {
                showToast("文件大小不能超过20MB");
                is.close();
            }
        } catch (Exception e) {
            // Any failure during reading, copying or saving ends here with one generic message.
            showToast("文件不存在或类型不支持，请重新选择");
            LogUtils.error("增加文件异常：" + e.getMessage());
        } finally {
            // Runs on every exit path, including the early return for an unsupported type.
            dismissLoading();
        }
    }

    /**
     * 上传文件
     *
     * @param file
     */
    public void uploadFile(File file, final String localId) {
        // Posts the file and its local id to the conversion service, then opens the preview when
        // the reply succeeds.
        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
            params.put("loaclId", localId);
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("生成预览中，并计算页数....");
            progressDialog.show();
            AsyncHttpHelper.post(RunConstant.pdfConvertUrl + "file/upload", params, new AsyncHttpHelper.JsonCallback() {
                @Override
                public void onJsonSuccess(JSONObject response) {
                    progressDialog.cancel();
                    try {
                        int code = response.getInt("code");
                        // A code of 0 means success; any other code shows the server's msg text.
                        if (code == 0) {
                            JSONObject map = response.getJSONObject("data");


                            JSONObject fileObject = map.getJSONObject("file");


                            Bundle bundle = new Bundle();
                            bundle.putLong("fileId", fileObject.getLong("id"));
                            bundle.putString("fileUUID", fileObject.getString("uuid"));
                            bundle.putDouble("prePageMoney", 0);
                            // Both name and path take the field that generatePdf last set.
                            bundle.putString("name", fileName);
                            bundle.putString("path", fileName);
                            bundle.putInt("pages", fileObject.getInt("pages"));
                            bundle.putString("agreementUrl", "");
                            bundle.putString("imgUrl", "");

                            PrintFileDto dto;
                            RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
                            // The loaclId echoed by the server selects the Realm record saved in
                            // importFile, which supplies the type and the local path.
                            query.equalTo("id", map.getLong("loaclId"));
                            dto = query.findFirst();
                            bundle.putString("loaclId", map.getString("loaclId"));
                            bundle.putString("type", dto.getType()); //格式
                            bundle.putString("localpath", dto.getLocalPath());

                            bundle.putString("url",map.getString("url"));



                            dismissLoading();
                            // Opens the preview with request code 330, as in onHttpSuccess.
                            forwardForResult(PreviewFileAc.class, 330, bundle);
                        } else {
                            showToast(response.getString("msg"));
                        }

                    } catch (Exception e) {
                        // Covers JSON fields that are missing or malformed in a reply with code 0.
                        showToast("文件处理失败，请重试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    showToast("网络错误！");
                    // The dialog is cancelled on network failure so it does not stay on screen.
                    progressDialog.cancel();
                }
            });
        } catch (Exception ex) {
            showToast("文件不存在或类型不支持，请重新选择");
        }
    }


    @Override
    public String getPageName() {
        return CopyFm.class.getName();
    }
}
