/*
 * Drives a ShareSDK user-info login and delivers its result on the main thread. login stores the
 * application context, clears any valid existing authorization, registers a PlatformActionListener
 * and calls showUser. The listener turns cancel, error and completion of the user-info action into
 * messages with codes 1, 2 and 3 and posts them to a main-looper Handler, so handleMessage runs
 * the LoginCallback and shows toasts on the UI thread. setPlatformName must be called before
 * login, and setLoginListener before the result arrives, or the result is dropped.
 */
package com.mimevan.androidbase.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 单点登录
 * */

public class ShareLoginHandler implements Handler.Callback {
    private String platformName;  // 需要登录的平台的名称
    private LoginCallback loginListener;
    /**
     * Application context from the last login call; the error toast uses it, so it is only set
     * once login has run, which is also when messages can first arrive.
     */
    private Context context;
    private Handler handler;

    public ShareLoginHandler() {
        // Bound to the main looper, so handleMessage always runs on the UI thread no matter which
        // thread posts the message.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (loginListener != null) {
                    loginListener.onCancel();
                }
                break;
            case 2: {
                // Code 2 carries the Throwable that onError received.
                Throwable t = (Throwable) msg.obj;
                String text = "caught error: " + t.getMessage();
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
            break;
            case 3: {
                // Code 3 carries the two-element array packed by onComplete: platform name first,
                // response map second.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                @SuppressWarnings("unchecked") HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (loginListener != null) {
                    boolean enable = loginListener.onLogin(platform, res);
                    // A false answer from onLogin skips the logging of the stored user profile
                    // below; the method returns false either way.
                    if (!enable) {
                        return false;
                    }
                    Log.d("shareSDK", "plat = " + platform);
                    // Reads the profile ShareSDK keeps for this platform after the user-info call;
                    // these values are only logged here.
                    String gender = ShareSDK.getPlatform(platform).getDb().getUserGender();
                    String icon = ShareSDK.getPlatform(platform).getDb().getUserIcon();
                    String nickname = ShareSDK.getPlatform(platform).getDb().getUserName();
                    String uId = ShareSDK.getPlatform(platform).getDb().getUserId();
                    Log.d("shareSDK", "gender = " + gender);
                    Log.d("shareSDK", "icon = " + icon);
                    Log.d("shareSDK", "name = " + nickname);
                    Log.d("shareSDK", "uId = " + uId);
                }

            }
            break;
        }
        return false;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setLoginListener(LoginCallback loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        // The application context is kept instead of the caller's, so this object does not hold on
        // to an activity.
        this.context = context.getApplicationContext();

        // Without a platform name, or when ShareSDK returns no platform for it, login does nothing
        // and no callback ever fires.
        if (platformName == null) {
            return;
        }
        Platform plat = ShareSDK.getPlatform(platformName);
        if (plat == null) {
            return;
        }

        // Drops an existing valid authorization so the user has to authorize again.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }


        // true:不使用SSO授权；false:使用SSO授权"
        plat.SSOSetting(false);

        // 监听回调信息，但是在操作登陆之前就要设置好，否则监听不到回调的结果
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform plat, int action, Throwable t) {
                // Only the user-info action is forwarded to the handler; errors of other actions
                // are just printed.
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg2 = action;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
                t.printStackTrace();
            }

            public void onComplete(Platform plat, final int action, final HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg2 = action;
                    msg.obj = new Object[]{plat.getName(), res};
                    handler.sendMessage(msg);
                }
            }

            public void onCancel(Platform plat, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg2 = action;
                    msg.obj = plat;
                    handler.sendMessage(msg);
                }
            }
        });

        // Starts the user-info request; its outcome comes back only through the listener
        // registered above, which is why that listener had to be set first.
        plat.showUser(null);
    }
}
