/*
 * Opens the system camera to take one photo into a new ScanFile, then wraps that file in a
 * ScanItem, starts the border-detection screen with it and closes itself. The target ScanFile is
 * saved in the instance-state bundle, so a recreated activity can still receive the camera result
 * for the same file.
 */
package com.mimevan.print.geniusscan.sdk.demo.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.mimevan.print.geniusscan.sdk.demo.processing.BorderDetectionAc;
import com.mimevan.print.scan.ScanFile;
import com.mimevan.print.scan.ScanItem;

import java.io.File;

/**
 * 拍照页面：用系统相机拍照，然后进入边框检测
 */
public class ScanCopyActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private ScanFile photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the camera request is already pending, so only the target file is
        // restored and no second camera is launched.
        if (savedInstanceState != null) {
            photoFile = savedInstanceState.getParcelable("photo");
            return;
        }
        photoFile = new ScanFile("scan_" + System.currentTimeMillis() + ".jpg");
        File file = new File(photoFile.getAbsolutePath(this));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content URI from the FileProvider whose authority is the
        // package name plus .fileprovider; the grant flags let it write to and read that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed the screen just closes.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, BorderDetectionAc.class);
            intent.putExtra("page", new ScanItem(photoFile));
            startActivity(intent);
        }
        // finish runs for every result, cancelled or not, so this screen does not stay behind the
        // border-detection screen.
        finish();
    }
}
