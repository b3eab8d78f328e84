/*
 * Shows a splash image for three seconds and then routes the user to login or to the home screen.
 * initView sets up the layout. initData shows the image and schedules message 910 on the base
 * class's message handler. onMessageReceived handles that message by recording the launch and
 * choosing the next screen from a stored user id, then finishes this activity. Quitting the app
 * with the back key takes two presses within exitInterval.
 */
package com.mimevan.print.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.print.R;
import com.mimevan.print.activity.LoginPhoneAc;
import com.mimevan.print.activity.PrintHomeMainAc;

public class WelComeAc extends BaseAc {

	private ImageView background;
	/**
	 * Starts at 0, so the first back press always comes more than exitInterval after it and only
	 * shows the toast.
	 */
	private long lastBackPressTime = 0;
	private long exitInterval = 2000;

	@Override
	protected void onMessageReceived(int typeTrigger, Object msg) {
		super.onMessageReceived(typeTrigger, msg);

		if (910 == typeTrigger) {
			/**
			 * 是否为第一次启动
			 */
			isFirstLaunch();
			/**
			 * step1:本地是否有用户信息
			 */
			String userId = PreferenceUtil.getString("userId", null);
			// A missing or blank stored userId sends the user to login. Any other value goes to
			// the home screen.
			if (StringUtils.isBlank(userId)) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(this, LoginPhoneAc.class);
				startActivity(intent);
				this.finish();
				overridePendingTransition(0, 0);
			} else {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setClass(this, PrintHomeMainAc.class);
				startActivity(intent);
				this.finish();
			}
		}
	}

	public boolean isFirstLaunch() {
		String currentVersion = App.VERSION;
		// The key is the app version, so each new version starts with no stored marker and counts
		// as a first launch once.
		String startedVersion = PreferenceUtil.getString(WelComeAc.this, currentVersion, "no_start_version");
		if (StringUtils.equalsTrimmed(startedVersion, "started_version")) {
			return false;
		} else {
			PreferenceUtil.putString(currentVersion, "started_version");
			return true;
		}
	}

	@Override
	public void initData() {
		showSplash();
	}

	@Override
	public void initEvent() {

	}

	@Override
	public void initView() {
		getTintManager().setStatusBarTintEnabled(false);
		getTintManager().setNavigationBarTintEnabled(false);
		setStatusBarDarMode(false);
		setContentView(R.layout.ac_welcome);
		background = (ImageView) findViewById(R.id.wl_bg);
	}

	private void showSplash() {
		background.setImageResource(R.drawable.bg_welcome_ppuc);
		scheduleJump(3000);
	}

	@Override
	public void initTitleBar() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		long currentTime = System.currentTimeMillis();
		// Example: a press at time 10000 shows the toast and stores 10000. A press at 11500 comes
		// 1500 ms later, which is under 2000, so it exits the app. A press at 12500 instead would
		// show the toast again.
		if (currentTime - lastBackPressTime >= exitInterval) {
			this.showToast("再按一次退出");
			lastBackPressTime = currentTime;
		} else {
			App.getInstance().exit();
		}
	}

	private void scheduleJump(int delay) {
		// Message 910 is the one onMessageReceived acts on, so the delay sets how long the splash
		// stays.
		getMessageHandler().sendEmptyMessageDelayed(910, delay);
	}
}
