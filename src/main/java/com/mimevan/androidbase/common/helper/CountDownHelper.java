package com.mimevan.androidbase.common.helper;

import android.widget.Button;

import com.mimevan.androidbase.common.captcha.CaptchaHelper;

/**
 * 同 CaptchaHelper
 */
public class CountDownHelper extends CaptchaHelper {

    public void bind(String recordKey, Button button) {
        init(recordKey, button);
    }

    public void startCountDown(boolean save) {
        start(save);
    }
}
