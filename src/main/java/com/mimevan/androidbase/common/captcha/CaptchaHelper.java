/*
 * Runs a countdown on a verification-code button and saves the start time in preferences, so a
 * countdown continues after leaving and reopening the screen. init remembers the button's label
 * and resumes any saved countdown. start(true) begins a new countdown.
 */
package com.mimevan.androidbase.common.captcha;

import android.os.CountDownTimer;
import android.widget.Button;

import com.mimevan.androidbase.util.PreferenceUtil;

/**
 * 获取验证码按钮的倒计时，开始时间存在 recordKey 下，离开页面后再进入继续倒计时
 */
public class CaptchaHelper {

    private static final long COUNT_DOWN = 60 * 1000;

    private String recordKey;
    private Button button;
    private CharSequence text;
    private CountDownTimer timer;

    public void init(String recordKey, Button button) {
        this.recordKey = recordKey;
        this.button = button;
        this.text = button.getText();
        start(false);
    }

    /** save 为 true 时从现在开始并记录开始时间，否则继续上次记录的倒计时 */
    public void start(boolean save) {
        long now = System.currentTimeMillis();
        if (save) {
            PreferenceUtil.putString(recordKey, String.valueOf(now));
        }
        // A missing record reads as 0, which leaves no time remaining.
        long startTime = Long.parseLong(PreferenceUtil.getString(recordKey, "0"));
        // When resuming, only the time left is used: a countdown started 20 s ago gives 40000 ms.
        long remain = save ? COUNT_DOWN : startTime + COUNT_DOWN - now;
        if (remain <= 0) {
            return;
        }
        // Cancels any running timer so that two never update the button at once.
        stop();
        button.setEnabled(false);
        timer = new CountDownTimer(remain, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so 1500 ms shows as 2.
                button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
