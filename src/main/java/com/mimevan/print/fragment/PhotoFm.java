/*
 * Lets the user pick one photo, optionally crop it with UCrop, lay it out as a printable sheet,
 * and then upload it and open order confirmation. pickPhoto starts the picker. onActivityResult
 * stores the pick in selectedPath and originalPath, or a crop result in selectedPath alone, and
 * then calls processPhoto. processPhoto renders the layout for photoType into a JPEG and points
 * currentPath at it. The print button passes currentPath to handleFile, which saves a PrintFileDto
 * in Realm and calls uploadFile. The upload callback reads that record back by id and uses the
 * fileName and photoName fields set earlier. The realm is opened in createView and closed in
 * onDestroy.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lidong.photopicker.SelectModel;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mimevan.androidbase.base.commEnum.StatusEnum;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.network.AsyncHttpHelper;
import com.mimevan.androidbase.util.BitmapUtils;
import com.mimevan.androidbase.util.DateUtils;
import com.mimevan.androidbase.util.DeviceUtils;
import com.mimevan.androidbase.util.FileUtils;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.activity.OrderConfirmAc;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.entity.PrintFileDto;
import com.mimevan.print.view.BaseFm;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class PhotoFm extends BaseFm  {

    ImageView clearImageView;

    /**
     * Preview of the processed result. clearSelection swaps it back to the placeholder background.
     */
    ImageView selectedImageView;

    Button printButton;

    RadioGroup sizeRadioGroup;

    /**
     * selectedPath is the image processPhoto reads: either the picker's file or the latest crop
     * output. currentPath is the file the print button sends, either a rendered JPEG in the
     * external cache or selectedPath itself.
     */
    String selectedPath;
    String currentPath;

    static {
        String zoomImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zoom_img.jpg";
    }
    /**
     * The uncropped pick. Every crop starts from this file, so cropping again does not work on an
     * earlier crop. A blank value makes a tap on the preview open the picker instead of the
     * cropper.
     */
    String originalPath;

    /**
     * Set only by the radio group. It chooses the branch in processPhoto and the crop ratio in
     * initEvent, and it is sent as "photoType" in the upload bundle.
     */
    int photoType = 5; //1证件照一寸  2证件照二寸 5真彩照
    /**
     * Sent as "name" in the upload bundle. processPhoto replaces it with a timestamped name for
     * the chosen type.
     */
    String photoName = "5寸真彩照片冲印";

    @Override
    protected View createView() {
        setStatusBarDarkMode(true);
        // The default Realm instance is held for the fragment's whole life. handleFile writes to
        // it and the upload callback queries it, and onDestroy closes it.
        realm=Realm.getDefaultInstance();

        View view = getInflater().inflate(R.layout.fm_photo, null);
        sizeRadioGroup= (RadioGroup) view.findViewById(R.id.container_rg);
        selectedImageView=(ImageView) view.findViewById(R.id.iv_selectImg);
        printButton=(Button) view.findViewById(R.id.btn_print);
        clearImageView=(ImageView) view.findViewById(R.id.iv_clear);

        return view;
    }

    /**
     * 处理照片
     */
    public void processPhoto(){
        // With nothing picked, a size change from the radio group does nothing.
        if(StringUtils.isBlank(selectedPath )){
            return;
        }
        // Replaces the placeholder background set by clearSelection and shows the clear button.
        selectedImageView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        clearImageView.setVisibility(View.VISIBLE);


        // True-colour print. The photo is turned to portrait and, if its shape is close to the
        // 840:1200 cell, framed with white.
        if(photoType==5){
            photoName="5寸真彩照片冲印"+ DateUtils.currentTimestamp();
            currentPath=selectedPath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions into options, and no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(currentPath, options);
            options.inSampleSize = 1;
            // A camera photo is decoded at the largest power-of-two step that keeps its short side
            // at 1200 px or more (the long side of the 840x1200 5-inch cell), so the full-size
            // pixels and their rotated and framed copies never fill the heap. E.g. 4000x3000
            // decodes at 2000x1500.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1200) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;

            Bitmap xcImg = BitmapFactory.decodeFile(currentPath,  options);
            options.inJustDecodeBounds = false;
            // outWidth and outHeight are filled with the decoded size. They keep the pre-rotation
            // size, and the branches below rely on that.
            int imageWidth=options.outWidth;
            int imageHeight=options.outHeight;
            // A landscape image is rotated 90 degrees, so the preview and any framed output are
            // portrait.
            if(imageWidth>imageHeight){
                Bitmap srcImg=xcImg;
                Matrix m = new Matrix();
                m.postRotate(90); /*翻转90度*/
                xcImg = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), m, true);
                // createBitmap may hand back the source itself, so the source is recycled only
                // when a separate copy was made.
                if (xcImg != srcImg) {
                    if (srcImg != null && !srcImg.isRecycled()) {
                        srcImg.recycle();
                    }
                    srcImg = null;
                }

                //判断是否需要添加白框
                float rate=(float) imageHeight/imageWidth;
                if(rate>0.7){
                    Float padding; //白边，以840为基准
                    // The frame is 40 px per 840 px of the short side, with a 40 px minimum. For a
                    // short side of 1500: 1500/840 = 1.786, padding 71.4, truncated to 71.
                    if(imageHeight>840){
                        float pl=(float)imageHeight/840;
                        padding=pl*40;
                    }else {
                        padding=40f;
                    }

                    // Width and height swap because the bitmap is already rotated. 2000x1500
                    // rotated becomes 1500x2000, so the canvas is 1571x2071.
                    int nwidth=imageHeight+padding.intValue();
                    int nheight=imageWidth+padding.intValue();

                    Bitmap output = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();

                    paint.setAntiAlias(true);
                    // The canvas starts fully transparent, so the next step can tell the photo
                    // from the margin.
                    canvas.drawARGB(0, 0, 0, 0);

                    paint.setColor(Color.WHITE);
                    // Half the padding, truncated, goes on the left and top. With padding 71 the
                    // photo sits at 35,35 and leaves 36 px on the right and bottom.
                    int spl=padding.intValue()/2;
                    canvas.drawBitmap(xcImg, spl, spl, paint);

                    // DST_ATOP with an opaque white source keeps the photo's pixels where it was
                    // drawn and fills only the transparent margin with white.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    canvas.drawRect(0,0, nwidth, nheight, paint);
                    canvas.save();
                    canvas.restore();

                    String fileName = "photo"+DateUtils.currentTimestamp()+ ".jpg";
                    // Rendered sheets go to the app's external cache, named with the current
                    // timestamp, at JPEG quality 100.
                    File outFile = new File(getActivity().getExternalCacheDir().getPath());
                    if (!outFile.exists()) {
                        outFile.mkdirs();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(new File(outFile.getPath() + fileName));
                        output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From here on, printing sends the framed JPEG rather than the picked file.
                    currentPath = outFile.getPath() + fileName;
                    selectedImageView.setImageURI(Uri.parse(currentPath));
                }else{
                    // A narrow landscape photo is shown rotated, but currentPath still points at
                    // selectedPath, so the file sent is the picked one as stored.
                    selectedImageView.setImageBitmap(xcImg);
                }

            }else{
                //判断是否需要添加白框
                float rate=(float) imageWidth/imageHeight ;
                if(rate>0.7){
                    Float padding; //白边，以840为基准
                    if(imageWidth>840){
                        float pl=(float)imageWidth/840;
                        padding=pl*40;
                    }else{
                        padding=40f;
                    }
                    int nwidth=imageWidth +padding.intValue();
                    int nheight=imageHeight+padding.intValue();

                    // A null matrix gives an unrotated copy of the decoded bitmap, which is drawn
                    // into the framed canvas.
                    Bitmap srcImg = Bitmap.createBitmap(xcImg, 0, 0, xcImg.getWidth(), xcImg.getHeight(), null, true);

                    Bitmap output = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();

                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);

                    paint.setColor(Color.WHITE);
                    int spl=padding.intValue()/2;
                    canvas.drawBitmap(srcImg, spl, spl, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    canvas.drawRect(0,0, nwidth, nheight, paint);
                    canvas.save();
                    canvas.restore();

                    String fileName = "photo"+DateUtils.currentTimestamp()+ ".jpg";
                    File outFile = new File(getActivity().getExternalCacheDir().getPath());
                    if (!outFile.exists()) {
                        outFile.mkdirs();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(new File(outFile.getPath() + fileName));
                        output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentPath = outFile.getPath() + fileName;
                    selectedImageView.setImageURI(Uri.parse(currentPath));
                }else{
                    // No frame is needed, so the preview loads the file at currentPath, which
                    // equals selectedPath.
                    selectedImageView.setImageURI(Uri.parse(currentPath));
                }
            }

        }else if(photoType==1){
            //一寸
            photoName="1寸证件照冲印"+ DateUtils.currentTimestamp();

            // One-inch ID photos go on a fixed 840x1200 sheet, the same size as the 5-inch cell,
            // in a 3x3 grid.
            final Bitmap output = Bitmap.createBitmap(840, 1200, Bitmap.Config.ARGB_8888);

            //原图
            Bitmap zjz=BitmapUtils.decodeScaledBitmap(selectedPath,258,365);
            Canvas canvas = new Canvas(output);
            canvas.drawRGB(255,255,255);//设置背景为白色
            //添加
            canvas.drawBitmap(zjz,19,26,null);
            canvas.drawBitmap(zjz,278+13,26,null);
            canvas.drawBitmap(zjz,551+12,26,null);

            canvas.drawBitmap(zjz,19,391+26,null);
            canvas.drawBitmap(zjz,278+13,391+26,null);
            canvas.drawBitmap(zjz,551+12,391+26,null);

            canvas.drawBitmap(zjz,19,783+26,null);
            canvas.drawBitmap(zjz,278+13,783+26,null);
            canvas.drawBitmap(zjz,551+12,783+26,null);


            //增加连接线
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);

            canvas.drawLine(14,407,19,407, paint);
            canvas.drawLine(14,405-3,14,409+3, paint);
            canvas.drawLine(278,407,291,407, paint);
            canvas.drawLine(284,405-3,284,409+3, paint);
            canvas.drawLine(551,407,561,407, paint);
            canvas.drawLine(556,405-3,556,409+3, paint);
            canvas.drawLine(821,407,826,407, paint);
            canvas.drawLine(826,405-3,826,409+3, paint);

            canvas.drawLine(14,795,19,795, paint);
            canvas.drawLine(14,793-3,14,797+3, paint);
            canvas.drawLine(278,795,291,795, paint);
            canvas.drawLine(284,793-3,284,797+3, paint);
            canvas.drawLine(551,795,561,795, paint);
            canvas.drawLine(556,793-3,556,797+3, paint);
            canvas.drawLine(821,795,826,795, paint);
            canvas.drawLine(826,793-3,826,797+3, paint);

            canvas.drawLine(14,14,21,14, paint);
            canvas.drawLine(14,14,14,21, paint);
            canvas.drawLine(278,14,291,14, paint);
            canvas.drawLine(284,14,284,21, paint);
            canvas.drawLine(551,14,561,14, paint);
            canvas.drawLine(556,14,556,21, paint);
            canvas.drawLine(821,14,826,14, paint);
            canvas.drawLine(826,14,826,21, paint);

            canvas.drawLine(14,1173,14,1179, paint);
            canvas.drawLine(14,1179,21,1179, paint);
            canvas.drawLine(284,1173,284,1179, paint);
            canvas.drawLine(278,1179,291,1179, paint);
            canvas.drawLine(556,1173,556,1179, paint);
            canvas.drawLine(551,1179,561,1179, paint);
            canvas.drawLine(826,1173,826,1179, paint);
            canvas.drawLine(821,1179,826,1179, paint);

            canvas.save();
            canvas.restore();

            // The save steps match the 5-inch branch, so the print button sends this sheet.
            String fileName = "photo"+DateUtils.currentTimestamp()+ ".jpg";
            File outFile = new File(getActivity().getExternalCacheDir().getPath());
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(new File(outFile.getPath() + fileName));
                output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPath = outFile.getPath() + fileName;
            selectedImageView.setImageURI(Uri.parse(currentPath));

        }else if(photoType==2){
            //二寸
            photoName="2寸证件照冲印"+ DateUtils.currentTimestamp();
            final Bitmap output = Bitmap.createBitmap(840, 1200, Bitmap.Config.ARGB_8888);

            //原图
            Bitmap zjz=BitmapUtils.decodeScaledBitmap(selectedPath,368,505);
            Canvas canvas = new Canvas(output);
            canvas.drawRGB(255,255,255);//设置背景为白色
            //添加
            canvas.drawBitmap(zjz,20,22,null);

            //增加连接线
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);

            // Cut ticks run along the top edge at y 15, between the rows at y 564 to 574, and
            // under the last row at y 1116 to 1121. Each row has ticks at x 15, 414 and 818.
            canvas.drawLine(15,15,20,15, paint);
            canvas.drawLine(15,15,15,20, paint);
            canvas.drawLine(403+5,15,420,15, paint);
            canvas.drawLine(414,15,414,20, paint);
            canvas.drawLine(798+10,15,818,15, paint);
            canvas.drawLine(818,15,818,20, paint);

            canvas.drawLine(15,564+5,20,564+5, paint);
            canvas.drawLine(15,564,15,569+5, paint);
            canvas.drawLine(403+5,564+5,420,564+5, paint);
            canvas.drawLine(414,564,414,569+5, paint);
            canvas.drawLine(798+10,564+5,818,564+5, paint);
            canvas.drawLine(818,564,818,569+4, paint);


            canvas.drawLine(15,1121,20,1121, paint);
            canvas.drawLine(15,1116,15,1121, paint);
            canvas.drawLine(403+5,1121,420,1121, paint);
            canvas.drawLine(414,1116,414,1121, paint);
            canvas.drawLine(798+10,1121,818,1121, paint);
            canvas.drawLine(818,1116,818,1121, paint);

            // The other three copies are drawn after the ticks. Ticks and cells do not overlap, so
            // the order does not change the result.
            canvas.drawBitmap(zjz,440,22,null);
            canvas.drawBitmap(zjz,20,589+22,null);
            canvas.drawBitmap(zjz,440,589+22,null);

            canvas.save();
            canvas.restore();

            String fileName = "photo"+DateUtils.currentTimestamp()+ ".jpg";
            File outFile = new File(getActivity().getExternalCacheDir().getPath());
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(new File(outFile.getPath() + fileName));
                output.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentPath = outFile.getPath() + fileName;
            selectedImageView.setImageURI(Uri.parse(currentPath));


        }
    }

    /**
     * All three paths are cleared. After this the print button shows its prompt, and a tap on the
     * preview opens the picker again.
     */
    public void clearSelection(){
        selectedImageView.setBackgroundResource(R.drawable.select_photo);
        selectedImageView.setImageDrawable(null);
        clearImageView.setVisibility(View.GONE);
        selectedPath="";
        originalPath="";
        currentPath="";
    }

    @Override
    public void initEvent() {
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        // Tapping the preview picks a photo when none is held. Otherwise it re-crops the original
        // pick.
        selectedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //裁切照片
                if(StringUtils.isBlank(originalPath)){
                    pickPhoto();
                }else{
                    // The output name is the cache directory path plus a timestamped name, so each
                    // crop goes to a new file. Any file already at that name is deleted first.
                    String fileName = getActivity().getExternalCacheDir().getPath() + "photo"+DateUtils.currentTimestamp() + ".jpg";
                    File outFile = new File(fileName);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    //裁剪
                    UCrop.Options uCropOptions = new UCrop.Options();
                    uCropOptions.setCompressionFormat(Bitmap.CompressFormat.JPEG); //设置压缩后的图片格式
                    uCropOptions.setCompressionQuality(100);

                    uCropOptions.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
                    final int AspectRatioWidth=840;
                    final int AspectRatioHeight=1200;
                    int aspectRatioWidth=AspectRatioWidth;
                    int aspectRatioHeight=AspectRatioHeight;
                    // The crop ratio matches the cell that processPhoto draws for each type:
                    // 840x1200 for type 5, 258x365 for type 1 and 368x505 for type 2.
                    if(photoType==1){
                        aspectRatioWidth=258;
                        aspectRatioHeight=365;
                    }else if(photoType==2){
                        aspectRatioWidth=368;
                        aspectRatioHeight=505;
                    }
                    uCropOptions.withAspectRatio(aspectRatioWidth, aspectRatioHeight);//宽高比
                    // The result is capped at twice the cell size. For type 5 that is 1680x2400,
                    // and for type 1 it is 516x730.
                    uCropOptions.withMaxResultSize(aspectRatioWidth*2, aspectRatioHeight*2);//最大宽高
                    uCropOptions.setToolbarColor(getActivity().getResources().getColor(R.color.title_top_color));
                    uCropOptions.setStatusBarColor(getActivity().getResources().getColor(R.color.title_top_color));

                    // Cropping always starts from originalPath. The result comes back in
                    // onActivityResult as UCrop.REQUEST_CROP.
                    UCrop uCrop = UCrop.of(Uri.fromFile(new File(originalPath)), Uri.fromFile(outFile));
                    uCrop.withOptions(uCropOptions);
                    uCrop.start(getActivity());
                }
            }
        });

        // Each size change re-renders from selectedPath, so a crop made earlier is kept and laid
        // out in the new format.
        sizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if(checkedId == R.id.rd1) {
                    photoType=5;
                } else if(checkedId == R.id.rd2) {
                    photoType = 1;
                } else if(checkedId == R.id.rd3) {
                    photoType = 2;
                }
                processPhoto();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentPath is blank until processPhoto has run and after clearSelection, and in
                // that case only a prompt is shown.
                if(StringUtils.isValid(currentPath)){
                    handleFile(Uri.fromFile(new File(currentPath)));
                }else{
                    showToast("请选择照片");
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initTitleBar() {
        // The title bar's right button always opens the picker, even when a photo is already held.
        setRightButton(R.drawable.five_normal, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });

    }

    /**
     * 选择照片
     */
    public void pickPhoto(){
       // Permissions are checked in order. Each missing one is requested and this call ends.
       // onPermissionGranted calls pickPhoto again, so the chain resumes and asks for the next
       // permission.
       if(!requestPermission(Manifest.permission.READ_PHONE_STATE,9994)){return;}
       if(!requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,9991)){return;}
       if(!requestPermission(Manifest.permission.CAMERA,9993)){return;}

        com.lidong.photopicker.intent.PhotoPickerIntent photoPickerIntent = new com.lidong.photopicker.intent.PhotoPickerIntent(getContext());
        // Single selection with a camera entry. The picker's result comes back under request code
        // 3300.
        photoPickerIntent.setSelectModel(SelectModel.SINGLE);
        photoPickerIntent.setShowCarema(true);
        photoPickerIntent.setMaxTotal(1);
        com.lidong.photopicker.ImageConfig config = new com.lidong.photopicker.ImageConfig();
        config.minSize = 1024*1024*15l;
        photoPickerIntent.setImageConfig(config);
        startActivityForResult(photoPickerIntent, 3300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3300) {
                // The picker returns its paths under "select_result". Only the first entry is
                // used.
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                LogUtils.info("list: list = [" + list.size());
                if(list.size()>0){
                    // A new pick sets both paths, so later crops start from this file.
                    selectedPath=list.get(0);
                    originalPath=selectedPath;
                   processPhoto();
                }else{
                    // An empty result keeps the current selection and copies selectedPath into
                    // originalPath.
                    originalPath=selectedPath;
                }
            }else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                // Only selectedPath takes the crop. originalPath stays the uncropped pick.
                selectedPath=resultUri.getPath();
                processPhoto();
            }
        }
    }

    Realm realm;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in createView. The Realm calls in handleFile and the upload
        // callback need it to be open.
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void uploadFile(File file,String localId){
        // The multipart form carries the file and the local record id under "loaclId". The server
        // echoes the id back so the callback can find the record.
        RequestParams params = new RequestParams();
        try {
            // RequestParams.put with a File throws FileNotFoundException for a missing file. The
            // outer catch turns that into a toast.
            params.put("file", file);
            params.put("loaclId", localId);
            showLoadingDialog("文件处理中请稍侯...");
            AsyncHttpHelper.post(RunConstant.pdfConvertUrl + "file/upload", params,new AsyncHttpHelper.JsonCallback() {
                @Override
                public void onJsonSuccess(JSONObject response) {

                    try{
                        // The dialog is dismissed first, so a parse error, reported below, cannot
                        // leave it open.
                        dismissLoading();
                        int code=response.getInt("code");
                        // A code of 0 means the upload succeeded. Any other code shows the
                        // server's "msg".
                        if(code==0){
                            JSONObject data=response.getJSONObject("data");
                            JSONObject file=data.getJSONObject("file");
                            Bundle itemBundle = new Bundle();
                            // The id, uuid and page count come from data.file in the response and
                            // are not the local values.
                            itemBundle.putLong("fileId", file.getLong("id"));
                            itemBundle.putString("fileUUID", file.getString("uuid"));
                            itemBundle.putDouble("prePageMoney", 0);
                            itemBundle.putString("name", photoName);
                            // "path" takes the fileName field that handleFile set just before the
                            // upload.
                            itemBundle.putString("path", fileName);
                            itemBundle.putInt("pages",file.getInt("pages"));
                            itemBundle.putString("agreementUrl", "");
                            itemBundle.putString("imgUrl", "");

                            // The record handleFile committed is found again by the id the server
                            // echoed back. Its stored type and local path go into the bundle.
                            RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
                            query.equalTo("id",data.getLong("loaclId"));
                            PrintFileDto printFileDto=query.findFirst();

                            itemBundle.putString("loaclId", data.getString("loaclId"));
                            itemBundle.putString("type",printFileDto.getType());
                            itemBundle.putString("localpath",printFileDto.getLocalPath());
                            itemBundle.putString("url",data.getString("url"));
                            itemBundle.putInt("printType",2);  //打印类型：照片打印
                            itemBundle.putInt("photoType",photoType);  //照片类型 1 一寸照 2二寸照 5真彩照
                            forward(OrderConfirmAc.class, itemBundle);
                        }else{
                            //服务端返回错误
                            showToast(response.getString("msg"));
                        }
                    }catch (Exception e){
                        showToast("文件处理失败，请重试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On an HTTP or network failure the loading dialog is dismissed after the
                    // toast.
                    showToast("网络错误！");
                    dismissLoading();
                }
            });
        }catch (Exception e){
            showToast("文件不存在或类型不支持，请重新选择");
        }
    }

    /**
     * Set in handleFile and read later by the upload callback, so it holds the name of the most
     * recently handled file.
     */
    String fileName;
    public void handleFile( Uri fileUri) {

        try {
            LogUtils.info("uri:"+fileUri.toString());
            Long size=0l;
            // Only the path of the Uri is used, so this expects a file Uri such as the one the
            // print button builds.
            File file = new File(fileUri.getPath());
            fileName=file.getName();
            size=file.length();
            // The MIME type comes from the extension in the Uri string: ".jpg" maps to
            // "image/jpeg". A type unknown to PrintFileTypeEnum stops here with a toast after
            // closing the stream.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());

            String mimeType="";
            if (fileExtension != null) {
                mimeType =MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }
            final  BufferedInputStream inputStream = new BufferedInputStream( new FileInputStream(fileUri.getPath()));
            PrintFileDto fileDto= new PrintFileDto();
            fileDto.setName(fileName);
            fileDto.setSize(size);
            fileDto.setSizeDesc(FileUtils.formatFileSize(size,true));
            final PrintFileTypeEnum printFileTypeEnum= PrintFileTypeEnum.getEnumByCode(mimeType);
            if(printFileTypeEnum==null){
                showToast("不支持该文档类型");
                inputStream.close();
                return;
            }
            fileDto.setType(printFileTypeEnum.getType());
            fileDto.setIcon(printFileTypeEnum.getIcon());
            fileDto.setCreatetime(DateUtils.formatNow());
            fileDto.setDeviceId(DeviceUtils.getDeviceId(getContext()));
            // The stored "userId" preference becomes a Long, or null when it is absent.
            fileDto.setUserId(PreferenceUtil.getString("userId",null)!=null?Long.valueOf(PreferenceUtil.getString("userId",null)):null);
            fileDto.setStatus(StatusEnum.VALID.getValue());
            // The page count is fixed at 6. The order screen takes "pages" from the server
            // response instead.
            fileDto.setPages(6);

            // Ids are the current maximum plus one, or 1 when there are no records. With ids 1 to
            // 7 stored, the new id is 8.
            Long id= 1l;
            if(realm.where(PrintFileDto.class).max("id")!=null){
                id=realm.where(PrintFileDto.class).max("id").longValue()+1;
            }
            fileDto.setId(id);
            File basePath=StorageUtils.getCacheDirectory(this.getContext());
            // The copy's name is the cache directory, then the name, then the id, then the
            // extension. For id 8 and a file named photoT.jpg this gives photoT.jpg8 followed by
            // the enum's extension.
            fileDto.setLocalPath(basePath+ File.separator+fileDto.getName()+fileDto.getId()+"."+printFileTypeEnum.getExtension());
            LogUtils.info("id:"+id);
            LogUtils.info("type:"+printFileTypeEnum.getType());
            LogUtils.info("size:"+fileDto.getSize());
            LogUtils.info("sizeDesc:"+fileDto.getSizeDesc());
            LogUtils.info("name:"+fileDto.getName());
            LogUtils.info("localpath:"+fileDto.getLocalPath());

            // The file is copied and the record committed before uploading, so the success
            // callback's Realm lookup can find it.
            FileUtils.copyStreamToFile(inputStream,fileDto.getLocalPath());
            realm.beginTransaction();
            realm.copyToRealm(fileDto);
            realm.commitTransaction();
            fileName=fileDto.getName();
            uploadFile(new File(fileDto.getLocalPath()),fileDto.getId().toString());
        }catch (Exception e){
            // A missing file or a failed copy or commit shows this toast and logs the message. No
            // upload is made.
            showToast("文件不存在或类型不支持，请重新选择");
            LogUtils.error("增加文件异常："+e.getMessage());
        }

    }

    @Override
    public void onHttpSuccess(int requestCode, Object result) {
        super.onHttpSuccess(requestCode, result);

    }

    @Override
    public String getPageName() {
        return PhotoFm.class.getName();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // All three permission codes go back into pickPhoto, which checks every permission again
        // and then opens the picker once all are granted.
        switch (requestCode) {
            case 9991:
                pickPhoto();
                break;
            case 9993:
                pickPhoto();
                break;
            case 9994:
                pickPhoto();
                break;
        }
    }
}
