/*
 * Registers a phone number with an SMS code. The captcha button validates the phone and starts the
 * countdown, then requests a code as request 110. Submitting sends phone, code, a fixed password
 * and type "reg" as request 100, and on success stores "userId" and "phone" in preferences and
 * finishes with RESULT_OK. While the screen is resumed, an SMS receiver fills the code field
 * automatically.
 */
package com.mimevan.print.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimevan.androidbase.common.captcha.CaptchaHelper;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.base.receiver.SMSBroadcastReceiver;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.view.BaseAc;

import java.util.TreeMap;

public class LoginBindPhoneAc extends BaseAc{
    Button registerButton,captchaButton;
    EditText phoneEdit,codeEdit;
    /**
     * Created with the activity and bound to the captcha button in initView. Its countdown record
     * is keyed by spVerifyRecordName + "register", which is separate from the login screen's key.
     */
    CaptchaHelper captchaHelper = new CaptchaHelper();
    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: both fields filled, then
                // phone format, then code length against the bounds 4 and 6.
                if(StringUtils.isBlank(phoneEdit.getText().toString()) || StringUtils.isBlank(codeEdit.getText().toString()))
                {
                    showToast("请输入完整信息!");
                    return;
                }
                else if(!NetworkUtils.isValidPhone(phoneEdit.getText().toString())){
                    showToast("手机格式不正确!");
                    return;
                }
                else if(!NetworkUtils.isLengthInRange(codeEdit.getText().toString(),4,6)){
                    showToast("验证码格式不正确!");
                    return;
                }

                TreeMap<String,Object> params = new TreeMap<String,Object>();
                params.put("mobile",phoneEdit.getText().toString());
                params.put("password","YOUR_DEFAULT_PASSWORD");
                params.put("smscode",codeEdit.getText().toString());
                // Type "reg" marks this as a registration request; code 100 routes the reply to
                // onSuccessResultHttpData.
                params.put("type","reg");
                getData("注册",params,100);
            }
        });


        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtils.isBlank(phoneEdit.getText().toString()))
                {
                    showToast("请输入手机号码!");
                    return;
                }
                else if(!NetworkUtils.isValidPhone(phoneEdit.getText().toString())){
                    showToast("手机格式不正确!");
                    return;
                }

                // The countdown starts when the request is sent, not when the server confirms it,
                // so the button is locked even if sending fails.
                captchaHelper.start(true);
                TreeMap<String,Object> param = new TreeMap<String,Object>();
                param.put("mobile",phoneEdit.getText().toString());
                getData("获取验证码",param,110);
            }
        });
    }

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    @TargetApi(23)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_login_bind_phone);

        registerButton = (Button) findViewById(R.id.btn_register);
        phoneEdit=(EditText)findViewById(R.id.ed_phone);
        codeEdit=(EditText)findViewById(R.id.ed_code);
        captchaButton=(Button) findViewById(R.id.btn_captcha);
        captchaHelper.init(AppConfig.spVerifyRecordName + "register", captchaButton);
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        // The reply is read as a map holding "userId" and "mobile", and both values are saved
        // before the caller is given RESULT_OK with an empty intent.
        if(100 == requestCode && data!=null){
            TreeMap<String,Object> object = (TreeMap<String,Object> )data;
            PreferenceUtil.putString("userId", object.get("userId").toString());
            PreferenceUtil.putString("phone", object.get("mobile").toString());
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private SMSBroadcastReceiver smsReceiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and removed on every pause, so the two stay
        // paired. Clearing the field in onPause keeps a second pause from unregistering it twice.
        smsReceiver = SMSBroadcastReceiver.register(this, new SMSBroadcastReceiver.OnCodeReceivedListener() {
            @Override
            public void onCodeReceived(String code) {
                codeEdit.setText(code);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smsReceiver != null) {
            SMSBroadcastReceiver.unregister(this, smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stopping the helper here ends the countdown whenever the screen closes through finish,
        // including after a successful registration.
        captchaHelper.stop();
    }
}
