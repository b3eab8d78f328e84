/*
 * Runs the login screen, which offers phone-plus-SMS login and WeChat login, both requiring the
 * agreement checkbox. Requesting an SMS code goes through an image captcha popup, whose confirm
 * sends phone, image code and token as request 110, and the countdown starts only after a non-null
 * reply. Phone login sends request 120. WeChat login goes through ShareLoginHandler and sends the
 * returned profile as request 100. Replies store the session in PreferenceUtil and open
 * PrintHomeMainAc, except an unbound WeChat account, which is sent to BindPhoneAc.
 */
package com.mimevan.print.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mimevan.androidbase.common.captcha.CaptchaHelper;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.share.LoginCallback;
import com.mimevan.androidbase.share.ShareLoginHandler;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.entity.UserLogin;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.CaptchaPopup;
import com.mimevan.print.view.MyWebview;

import java.util.HashMap;
import java.util.TreeMap;

public class LoginPhoneAc extends BaseAc{
    EditText phoneEdit,codeEdit;
    Button getCodeButton,loginButton;
    CheckBox agreeCheckBox;
    CaptchaPopup captchaDialog;
    TextView agreementText;
    LinearLayout wxLoginLayout;
    private LinearLayout parentLayout;
    /**
     * Bound in initView under spVerifyRecordName + "Login", so its countdown is kept apart from
     * the registration screen's.
     */
    CaptchaHelper captchaHelper = new CaptchaHelper();

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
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
                else
                {
                    // No SMS request is sent here; it goes out only after the popup's captcha is
                    // confirmed.
                    captchaDialog.toggleAndRefresh(parentLayout);
                }
            }
        });


        // 点击确定
        captchaDialog.setListener(new CaptchaPopup.CaptchaListener() {
            @Override
            public void onConfirm(View view, String captchaToken, String imgCode) {
                TreeMap<String,Object> params = new TreeMap<String,Object>();
                params.put("mobile",phoneEdit.getText().toString());
                params.put("imgCode",imgCode);
                params.put("captchaToken",captchaToken);
                getData("发送短信验证码",params,110);

            }
            @Override
            public void onCancel(View view) {}
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the code button, login runs no local check of the phone or code format;
                // only the agreement is required.
                if(!agreeCheckBox.isChecked()){
                    showToast("请阅读协议后，同意协议后登陆");
                    return;
                }
                TreeMap<String,Object> param = new TreeMap<String,Object>();
                param.put("mobile",phoneEdit.getText().toString());
                param.put("smsCode",codeEdit.getText().toString());
                getData("手机号登录",param,120);
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a "url" key, whereas the recharge screen gives MyWebview "content" and
                // "title".
                Bundle bundle = new Bundle();
                bundle.putString("url","http://www.print.example/privacy.html");
                forward(MyWebview.class,bundle);
            }

        });

        wxLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!agreeCheckBox.isChecked()){
                    showToast("请阅读协议后，同意协议后登陆");
                    return;
                }
                LogUtils.info("微信登陆");
                // The dialog is dismissed in either callback below, onLogin or onCancel.
                showProgressDialog("登录中，请稍后...");
                final ShareLoginHandler shareLoginHandler = new ShareLoginHandler();
                shareLoginHandler.setPlatformName(Wechat.NAME);
                shareLoginHandler.setLoginListener(new LoginCallback() {
                    @Override
                    public boolean onLogin(String platform, final HashMap<String, Object> res) {
                        Log.d("shareSDK"," login UserInfo ="+platform);
                        // openId, avatar and name are read from ShareSDK's stored WeChat platform
                        // data, while unionid comes from the callback map; openId and unionId are
                        // saved before the request is sent.
                        PreferenceUtil.putString("openId",ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
                        PreferenceUtil.putString("unionId",res.get("unionid").toString());
                        dismissProgressDialog();
                        TreeMap<String,Object> param = new TreeMap<String,Object>();
                        param.put("openid",ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
                        param.put("unionId", res.get("unionid").toString());
                        param.put("headimage",ShareSDK.getPlatform(Wechat.NAME).getDb().getUserIcon());
                        param.put("name",ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName());
                        // The WeChat source code is sent as "type", and code 100 routes the reply
                        // to the first branch of onSuccessResultHttpData.
                        param.put("type",SourceFromEnum.MOBLIEWEBWX.getCode());
                        getData("微信登录",param,100);
                        return true;
                    }
                    @Override
                    public boolean onCancel(){
                        dismissProgressDialog();
                        return true;
                    }
                });
                shareLoginHandler.login(LoginPhoneAc.this);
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
        setContentView(R.layout.ac_login_phone);
        phoneEdit=(EditText)findViewById(R.id.ed_phone);
        parentLayout=(LinearLayout)findViewById(R.id.ll_parent);
        codeEdit=(EditText)findViewById(R.id.ed_phone_code);
        getCodeButton=(Button) findViewById(R.id.tv_get_code);
        wxLoginLayout =(LinearLayout)findViewById(R.id.ll_wx_login);
        loginButton = (Button)findViewById(R.id.btn_login);
        wxLoginLayout=(LinearLayout)findViewById(R.id.ll_wx_login);
        agreeCheckBox=(CheckBox)findViewById(R.id.cb_xy);
        agreementText = (TextView)findViewById(R.id.tv_xy);
        //初始化图形验证码弹窗
        captchaDialog=new CaptchaPopup(LoginPhoneAc.this);
        captchaHelper.init(AppConfig.spVerifyRecordName + "Login", getCodeButton);
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo error) {
        super.onResponsFailed(requestCode, error);
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        // Code 100 is sent only by the WeChat path. If isBind is 0, the WeChat avatar is saved and
        // BindPhoneAc opens without finishing this screen. Otherwise the full session is stored
        // and the home screen replaces this one.
        if(requestCode == 100 ){
            UserLogin object = (UserLogin)data;
            //跳转到绑定手机
            if(object.getIsBind() == 0){
                PreferenceUtil.putString("USERHEAD", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserIcon());
                PreferenceUtil.putString("LOGINTYPE",SourceFromEnum.MOBLIEWEB.getCode());
                forward(BindPhoneAc.class);
            }else {
                //跳正常的 首页
                PreferenceUtil.putString("userId", object.getUser().getId().toString());
                PreferenceUtil.putString("token", object.getToken());
                PreferenceUtil.putString("phone", object.getUser().getMobile());
                PreferenceUtil.putString("USERHEAD", object.getUser().getHeadImage());
                PreferenceUtil.putString("LOGINTYPE",SourceFromEnum.MOBLIEWEBWX.getCode());
                PreferenceUtil.putString("userName", object.getUser().getName());
                PreferenceUtil.putString("isBindWx", "true");
                Intent intent = new Intent();
                // The home screen opens without a transition, and finish removes login from the
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(this, PrintHomeMainAc.class);
                startActivity(intent);
                finish();
            }
        }else if(requestCode == 120 ){
            UserLogin object = (UserLogin)data;
            //跳正常的 首页
            PreferenceUtil.putString("userId", object.getUser().getId().toString());
            PreferenceUtil.putString("token", object.getToken());
            PreferenceUtil.putString("phone", object.getUser().getMobile());
            PreferenceUtil.putString("isBindWx", object.getIsBindWx() == 1 ? "false":"true");
            PreferenceUtil.putString("userName", object.getUser().getName());
            PreferenceUtil.putString("LOGINTYPE",SourceFromEnum.MOBLIEWEB.getCode());
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setClass(this, PrintHomeMainAc.class);
            startActivity(intent);
            finish();
        }else if(requestCode == 110){
            //发送短信验证
            if(data != null){
                captchaHelper.start(true);
            }

        }

    }

    /**
     * The empty override consumes the back key, so this screen can only be left by logging in.
     */
    @Override
    public void onBackPressed() {

    }

}
