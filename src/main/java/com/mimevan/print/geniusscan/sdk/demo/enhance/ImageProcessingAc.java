/*
 * Displays the scan page received in the intent extra "page" and lets the user rotate it, pick
 * default or colour enhancement, and save it. Rotation runs in a RotateScanTask that rewrites the
 * original image and re-enhances it; when that finishes, finishProcessing redraws the page and
 * dismisses the progress dialog. The bitmap field holds the current preview, which is recycled on
 * save and on destroy. onResume binds imageView, so it must run before any showCurrentScan call.
 */
package com.mimevan.print.geniusscan.sdk.demo.enhance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mimevan.androidbase.util.BitmapUtils;
import com.mimevan.print.R;
import com.mimevan.print.activity.PrintHomeMainAc;
import com.mimevan.print.scan.ScanCache;
import com.mimevan.print.scan.ScanItem;
import com.mimevan.print.view.BaseAc;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;

/**
 * 旋转、滤镜处理页面
 */
public class ImageProcessingAc extends BaseAc {

	private ImageView imageView;
	Bitmap bitmap;

	private ScanItem page;

	private void finishProcessing() {
		showCurrentScan();
		dismissProgressDialog();
	}


	/**
	 * Position 0 turns default enhancement on and position 1 turns it off; a position below zero
	 * skips the redraw entirely.
	 */
	public void changeEnhancement(View view) {

		AlertView alertView = new AlertView("选择转换类型", "", "取消", new String[]{"默认","彩色"}, null, this,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				if (position >= 0) {
					if(position == 0){
						page.setDefaultEnhancement(true);
					} else if(position == 1){
						page.setDefaultEnhancement(false);
					}
					showProgressDialog("处理中");
					finishProcessing();
				}
			}
		});
		alertView.show();

	}

	@Override
	public void initTitleBar() {

		setBackButton();

	}

	@Override
	public void initView() {

		getIntent();
		page = getIntent().getParcelableExtra("page");
		setContentView(R.layout.image_processing_ac);
	}


	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(bitmap != null){
			bitmap.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// imageView is bound here rather than in initView, so showScan only works after the first
		// onResume.
		imageView = (ImageView) findViewById(R.id.image_view);
		new ProgressDialog(this);
		showCurrentScan();
	}




	public void rotateLeft(View view) {
		rotateScan(RotationAngle.ROTATION_90_CCW);
	}

	public void rotateRight(View view) {
		rotateScan(RotationAngle.ROTATION_90_CW);
	}

	/**
	 * The page is added to the cache before navigation, and CLEAR_TOP brings back an existing
	 * PrintHomeMainAc instead of stacking a new one.
	 */
	public void savePage(View view) {
		//保存 page
		ScanCache.getInstance(this).addScan(page);

		//跳转到打印主页
		Intent intent = new Intent(ImageProcessingAc.this,PrintHomeMainAc.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("showCopy", true);
		if(bitmap != null){
			// The view is detached first so it never draws the recycled bitmap.
			imageView.setImageBitmap(null);
			bitmap.recycle();
		}
		startActivity(intent);
		finish();
	}

	private void rotateScan(RotationAngle rotation) {
		showProgressDialog("处理中");
		// onPostExecute runs on the UI thread once the background rotation and re-enhancement are
		// done.
		new RotateScanTask(this, rotation) {
			@Override
			protected void onPostExecute(Void v) {
				finishProcessing();
			}
		}.execute(page);
	}

	private void showCurrentScan() {
		showScan(page.getDisplayedScan());
	}

	private void showScan(Scan scan) {
		try {
			//屏幕的宽
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// The image is decoded scaled to the screen size, and each call replaces the bitmap
			// field.
			bitmap = BitmapUtils.decodeScaledBitmap(scan.getAbsolutePath(this), width, height);

			imageView.setImageBitmap(bitmap);
			imageView.invalidate();

		}catch (OutOfMemoryError e){
			showToast("文件处理失败！请重新拍照重试！");
		}
	}

}
