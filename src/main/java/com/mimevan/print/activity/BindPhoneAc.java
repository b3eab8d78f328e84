/*
 * Binds a phone number to an account that signed in through WeChat. The user enters a phone number
 * and passes an image captcha to request an SMS code, then submits the phone and code together
 * with the WeChat identity. initView creates the views, the countdown helper and the captcha
 * popup, all of which initEvent needs before it attaches listeners. Two requests share
 * onSuccessResultHttpData: code 110 (SMS sent) starts the countdown, and code 100 (bind) either
 * reports that the phone is taken or stores the session and opens the home screen with the rest of
 * the stack cleared.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.common.captcha.CaptchaHelper;
import com.mimevan.androidbase.core.manager.ActivityStackManager;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.entity.UserLogin;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.CaptchaPopup;

import java.util.TreeMap;

public class BindPhoneAc extends BaseAc {
    EditText phoneEdit;

    EditText codeEdit;

    Button getCodeButton;

    Button bindButton;

    private LinearLayout parentLayout;

    /**
     * Drives the resend countdown on getCodeButton; it is set up in initView and started once an
     * SMS request succeeds.
     */
    CaptchaHelper countDownHelper = new CaptchaHelper();

    CaptchaPopup captchaDialog;

    @Override
    public void initEvent() {
        this.getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected before the format check, so the two cases get separate
                // toasts and neither shows the captcha.
                if (StringUtils.isBlank(phoneEdit.getText().toString())) {
                    showToast("请输入手机号码!");
                    return;
                }
                if (!NetworkUtils.isValidPhone(phoneEdit.getText().toString())) {
                    showToast("手机格式不正确!");
                    return;
                }

                // No SMS request is sent here; it goes out from the popup's onConfirm together
                // with the captcha answer.
                captchaDialog.toggleAndRefresh(parentLayout);
            }
        });

        captchaDialog.setListener(new CaptchaPopup.CaptchaListener() {
            @Override
            public void onConfirm(View dialog, String captchaToken, String code) {
                // The phone is read again when the captcha is confirmed, so any edit made while
                // the popup was open is what gets sent.
                TreeMap<String, Object> prams = new TreeMap<>();
                prams.put("mobile", phoneEdit.getText().toString());
                prams.put("imgCode", code);
                prams.put("captchaToken", captchaToken);
                getData("发送短信验证码", prams, 110);
            }

            @Override
            public void onCancel(View dialog) {
            }
        });


        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeMap<String, Object> map = new TreeMap<>();
                // The identity fields come from the WeChat platform's stored session and the
                // unionId saved in preferences, while the phone and SMS code are sent exactly as
                // typed.
                map.put("openid", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
                map.put("unionId", PreferenceUtil.getString("unionId", ""));
                map.put("headimage", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserIcon());
                map.put("name", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName());
                map.put("type", SourceFromEnum.MOBLIEWEBWX.getCode());
                map.put("phone", phoneEdit.getText().toString());
                map.put("smsCode", codeEdit.getText().toString());
                getData("微信绑定手机号", map, 100);
            }

        });
    }

    @Override
    public void initTitleBar() {
        this.setLeftButtonIcon(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Back from this screen clears the whole activity stack and returns to phone login
                // instead of the previous screen.
                ActivityStackManager.getInstance().finishAllActivities();
                backforward(LoginPhoneAc.class);
            }
        });
    }

    @Override
    public void initView() {
        this.setStatusBarDarMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);

        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }
        this.setContentView(R.layout.ac_bind_phone);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        bindButton = (Button) findViewById(R.id.btn_bind);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

        codeEdit = (EditText) findViewById(R.id.ed_phone_code);
        this.getCodeButton = (Button) findViewById(R.id.tv_get_code);
        // Adding "bind" to the shared preference name keeps this screen's countdown record apart
        // from other uses of the helper.
        countDownHelper.init(AppConfig.spVerifyRecordName + "bind", this.getCodeButton);
        // Created here because initEvent calls setListener on it.
        captchaDialog = new CaptchaPopup(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
        super.onResponsFailed(requestCode, errorInfo);

    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        if (requestCode == 110 && data != null) {
            countDownHelper.start(true);
        }
        if (requestCode == 100 && data != null) {
            UserLogin ul = (UserLogin) data;
            // An isBind of 1 means the phone is already bound, so the user stays here and nothing
            // is stored.
            if (ul.getIsBind() == 1) {
                showToast("该手机号已被绑定账号");
            } else {
                // CenterAc reads these keys for the name and phone, and its logout removes all of
                // them except isBindWx; storing isBindWx as "true" makes it show the account as
                // bound.
                PreferenceUtil.putString("userId", ul.getUser().getId().toString());
                PreferenceUtil.putString("token", ul.getToken());
                PreferenceUtil.putString("phone", ul.getUser().getMobile());
                PreferenceUtil.putString("USERHEAD", ul.getUser().getHeadImage());
                PreferenceUtil.putString("LOGINTYPE", SourceFromEnum.MOBLIEWEBWX.getCode());
                PreferenceUtil.putString("userName", ul.getUser().getName());
                PreferenceUtil.putString("isBindWx", "true");
                finish();
                // Finishing the stack before forwarding leaves the home screen as the only
                // activity, so back cannot return to login or binding.
                ActivityStackManager.getInstance().finishAllActivities();
                forward(PrintHomeMainAc.class);
            }
        }
    }


}
