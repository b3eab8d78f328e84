/*
 * Shows the signed-in user's name and phone from preferences, links to a privacy page, binds
 * WeChat to the account, and logs out. Binding goes through a WeChat login callback that saves
 * openId and unionId and sends request code 110; onSuccessResultHttpData then records the binding
 * and updates the label. Logout removes the session keys and restarts at phone login with the
 * activity stack cleared. initView must run first, since initData and initEvent use the views it
 * looks up.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mimevan.androidbase.core.manager.ActivityStackManager;
import com.mimevan.androidbase.share.LoginCallback;
import com.mimevan.androidbase.share.ShareLoginHandler;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.entity.UserLogin;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.MyWebview;

import java.util.HashMap;
import java.util.TreeMap;

public class CenterAc extends BaseAc {
    private Button exitButton;
    private TextView nameText;
    private TextView phoneText;
    private TextView bindWxText;
    TextView agreementText;

    @Override
    public void initData() {
        // Falls back to a default display name when none is stored.
        nameText.setText(PreferenceUtil.getString("userName", "打印用户"));
        // A missing phone shows as empty text; the first lookup with a null default only tests
        // whether the key exists.
        phoneText.setText(PreferenceUtil.getString("phone", null) != null ? PreferenceUtil.getString("phone", "") : "");
    }

    @Override
    public void initEvent() {
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.print.example/privacy.html");
                forward(MyWebview.class, bundle);
            }
        });

        // The bound state is read once when listeners are set; if the account is already bound, no
        // click listener is attached at all.
        if ("true".equals(PreferenceUtil.getString("isBindWx", "false"))) {
            bindWxText.setText("已绑定微信");
        } else {
            bindWxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time, so once a bind on this screen stores "true",
                    // further taps do nothing.
                    if ("false".equals(PreferenceUtil.getString("isBindWx", "false"))) {
                        LogUtils.info("绑定微信");
                        showProgressDialog("微信授权中，请稍候...");
                        ShareLoginHandler shareLoginHandler = new ShareLoginHandler();
                        shareLoginHandler.setPlatformName(Wechat.NAME);
                        // Both callbacks close the progress dialog opened above; onLogin receives
                        // the platform name and a map of the user's info.
                        shareLoginHandler.setLoginListener(new LoginCallback() {

                            @Override
                            public boolean onCancel() {
                                dismissProgressDialog();
                                return true;
                            }

                            @Override
                            public boolean onLogin(String platform, HashMap<String, Object> res) {
                                Log.d("shareSDK", " login UserInfo =" + platform);
                                PreferenceUtil.putString("openId", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
                                // Reads "unionid" from the result map; the value is both saved to
                                // preferences and sent in the bind request.
                                PreferenceUtil.putString("unionId", res.get("unionid").toString());
                                dismissProgressDialog();
                                TreeMap<String, Object> map = new TreeMap<>();
                                map.put("openid", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
                                map.put("unionId", res.get("unionid").toString());
                                map.put("headimage", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserIcon());
                                map.put("name", ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName());
                                map.put("type", SourceFromEnum.MOBLIEWEBWX.getCode());
                                // The account's phone comes from preferences saved at login or
                                // binding, and is empty if none was stored.
                                map.put("phone", PreferenceUtil.getString("phone", ""));
                                getData("绑定微信", map, 110);
                                return true;
                            }
                        });
                        shareLoginHandler.login(CenterAc.this);
                    }
                }
            });
        }

        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action sheet offers one confirm item; only position 0, that item, logs out.
                new AlertView("", "是否退出登录？", "取消", new String[]{"确定"}, null, CenterAc.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            // isBindWx is not among the removed keys, so it keeps its value for
                            // the next login.
                            PreferenceUtil.remove(CenterAc.this, "token");
                            PreferenceUtil.remove(CenterAc.this, "phone");
                            PreferenceUtil.remove(CenterAc.this, "USERHEAD");
                            PreferenceUtil.remove(CenterAc.this, "LOGINTYPE");
                            PreferenceUtil.remove(CenterAc.this, "userName");
                            PreferenceUtil.remove(CenterAc.this, "userId");
                            finish();
                            // Clears every other screen so back from login cannot return to the
                            // signed-out session.
                            ActivityStackManager.getInstance().finishAllActivities();
                            forward(LoginPhoneAc.class);
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void initTitleBar() {
        this.setBackButton();
    }

    @Override
    public void initView() {
        this.setContentView(R.layout.ac_center);
        exitButton = (Button) findViewById(R.id.btn_exit_login);
        agreementText = (TextView) findViewById(R.id.tv_xy);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        bindWxText = (TextView) findViewById(R.id.tv_bind);
        exitButton = (Button) findViewById(R.id.btn_exit_login);
        getBaseContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);

        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        if (requestCode == 110 && data != null) {
            UserLogin userLogin = (UserLogin) data;
            // An isBind of 0 means the bind succeeded, and in this branch the expression stores
            // "true", which also makes the click check above skip later attempts. Any other value
            // means this WeChat account is bound elsewhere, and only a toast is shown.
            if (userLogin.getIsBind() == 0) {
                PreferenceUtil.putString("isBindWx", userLogin.getIsBind() == 1 ? "false" : "true");
                bindWxText.setText("已绑定微信");
            } else {
                showToast("此微信已经绑定账号，请切换微信账号重试！");
            }

        }
    }


}
