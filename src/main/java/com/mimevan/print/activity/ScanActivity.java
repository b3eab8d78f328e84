/*
 * Runs a camera QR scanner and hands the first decoded text back to the caller. Scanning starts in
 * onStart and the camera stops in onStop, so it runs only while the screen is visible. On success
 * the device vibrates for 200 ms, scanning stops, and the text is returned under the extra
 * "content" with RESULT_OK before the activity finishes.
 */
package com.mimevan.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.mimevan.print.R;

/**
 * 扫一扫界面
 */
public class ScanActivity extends Activity implements QRCodeView.Delegate {

    private static final String tag = ScanActivity.class.getSimpleName();
    private QRCodeView scanView;


    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        //扫描结果回调
        Log.i(tag, "result:" + result);
        vibrate();

        scanView.stopSpot();//停止识别
        scanView.stopCamera();
        //销毁当前界面
        Intent data = new Intent();
        data.putExtra("content",result);
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * A camera failure is only logged; the screen stays open with no result set.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        //出错
        Log.e(tag, "打开相机出错");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setDelegate(this);
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before the activity's own teardown.
        scanView.onDestroy();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }
}
