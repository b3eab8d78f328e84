/*
 * A personal-centre screen: it fills in the user's name, login type, avatar and app version from
 * stored preferences and the app info, and fetches the balance and printable page count from the
 * server under request code 120. That fetch runs from initData and again on every onResume, and
 * its reply arrives in onHttpSuccess, which writes the two text views. Most rows open another
 * activity through forward. Two rows copy a fixed account name to the clipboard, and the version
 * row sends request 122, whose reply opens an update dialog. Every view field is assigned in
 * createView and read by the other methods, so createView must run before any of them.
 */
package com.mimevan.print.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mimevan.androidbase.util.AppInfoUtils;
import com.mimevan.androidbase.util.AppUpdateHelper;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.activity.ActivityAC;
import com.mimevan.print.activity.CenterAc;
import com.mimevan.print.activity.CouponAC;
import com.mimevan.print.activity.CzAC;
import com.mimevan.print.activity.MyCzOrderAC;
import com.mimevan.print.activity.MyFeedbackAc;
import com.mimevan.print.activity.MyOrderAC;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.entity.UserLogin;
import com.mimevan.print.entity.VersionEntity;
import com.mimevan.print.view.BaseFm;

import java.util.TreeMap;

/**
 * Description : 个人中心
 **/

public class MyCenterFm extends BaseFm {

    private LinearLayout feedBackLayout;//反馈
    private LinearLayout helpLayout;//帮助
    private LinearLayout centerLayout;//个人中心
    private LinearLayout czLayout;//充值
    private LinearLayout activityLayout;//活动
    private LinearLayout myCzOrderLayout;//充值订单
    private LinearLayout myOrderLayout;//我的订单
    private LinearLayout couponLayout;//优惠券
    private LinearLayout versionLayout;//版本
    private LinearLayout wxLayout;//公众号
    private ImageView headImage;//头像
    private TextView wxNameText;//微信名称
    private TextView typeNameText;//登录方式
    private TextView verTipText;//版本号


    /**
     * Both of these are written only by the code-120 reply, and each falls back to "0" when its
     * key is absent.
     */
    private TextView moneyText;//余额
    private TextView pageText;//页数

    /**
     * Replies are told apart by request code: 110 stores the login, 120 fills in the balance and
     * 122 shows the update dialog. A null result or any other code changes nothing here beyond
     * what super does.
     */
    @Override
    public void onHttpSuccess(int requestCode, Object result) {
        super.onHttpSuccess(requestCode, result);
        if (requestCode == 110 && result != null) {
            // The token and the user id are saved as strings under "token" and "userId". For
            // example, a user id of 42 is stored as "42".
            UserLogin userLogin = (UserLogin) result;
            //存储token和userId
            PreferenceUtil.putString("token", userLogin.getToken());
            PreferenceUtil.putString("userId", String.valueOf(userLogin.getUser().getId()));
        } else if (requestCode == 120 && result != null) {
            //余额
            TreeMap treeMap = (TreeMap) result;
            // Each value is turned into text with toString, so a stored Integer 12 is shown as
            // "12" and a missing key is shown as "0".
            String page = treeMap.get("printNumPage") != null ? treeMap.get("printNumPage").toString() : "0";
            String money = treeMap.get("money") != null ? treeMap.get("money").toString() : "0";
            pageText.setText(page);
            moneyText.setText(money);
        }else if (requestCode == 122 && result != null){
            VersionEntity versionEntity = (VersionEntity) result;
            // The helper is given the entity's latest flag, latest version, description, download
            // URL and force flag in that order. The dialog is then shown at once for every
            // code-122 reply.
            AppUpdateHelper appUpdateHelper = new AppUpdateHelper(getActivity(),versionEntity.isLatest(),versionEntity.getLatestVersion(),versionEntity.getDesc(),versionEntity.getUrl(),versionEntity.isForce());
            appUpdateHelper.showUpdateDialog();
        }
    }

    @Override
    public String getPageName() {
        return MyCenterFm.class.getName();
    }

    @Override
    protected View createView() {
        setStatusBarDarkMode(true);
        // The layout is inflated with no parent, and this root is what the fragment returns as its
        // view.
        View root = getInflater().inflate(R.layout.fm_my_center, null);
        feedBackLayout = (LinearLayout) root.findViewById(R.id.ll_feed_back);
        helpLayout = (LinearLayout) root.findViewById(R.id.ll_help);
        centerLayout = (LinearLayout) root.findViewById(R.id.ll_center);
        myOrderLayout = (LinearLayout) root.findViewById(R.id.ll_myorder);
        activityLayout = (LinearLayout) root.findViewById(R.id.ll_activity);

        czLayout = (LinearLayout) root.findViewById(R.id.ll_cz);
        myCzOrderLayout = (LinearLayout) root.findViewById(R.id.ll_mycz);
        couponLayout = (LinearLayout) root.findViewById(R.id.ll_coupon);
        versionLayout = (LinearLayout) root.findViewById(R.id.ll_ver);
        wxLayout = (LinearLayout) root.findViewById(R.id.ll_wx);

        headImage = (ImageView) root.findViewById(R.id.head_image);
        wxNameText = (TextView) root.findViewById(R.id.tv_wxname);
        typeNameText = (TextView) root.findViewById(R.id.tv_typename);

        moneyText = (TextView) root.findViewById(R.id.tv_money);
        pageText = (TextView) root.findViewById(R.id.tv_page);

        verTipText = (TextView) root.findViewById(R.id.tv_ver_tip);

        Context context = getContext();

        return root;
    }

    @Override
    public void initData() {
        // When no "userName" has been stored, the placeholder "打印用户" is shown.
        wxNameText.setText(PreferenceUtil.getString("userName","打印用户"));
        // A missing "LOGINTYPE" is shown as phone login. Otherwise the stored code is mapped
        // through SourceFromEnum and "登录" is added to the end of its name.
        typeNameText.setText(PreferenceUtil.getString("LOGINTYPE",null) == null ? "手机登录" : SourceFromEnum.getEnumByCode(PreferenceUtil.getString("LOGINTYPE",null)).getName() + "登录");
        String headUrl = PreferenceUtil.getString("USERHEAD","");
        // The remote avatar is requested only when the stored URL passes StringUtils.isValid, so
        // the layout's own image stays in place when the URL is empty. The listener's callbacks
        // take no action.
        if(StringUtils.isValid(headUrl)){
            ImageLoader.getInstance().displayImage(headUrl, headImage, NetworkUtils.displayOptions(-1, true, true), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // The version name gets a "v" in front, so version name 1.2.0 is shown as v1.2.0.
        verTipText.setText("v"+ AppInfoUtils.getVersionName());

        //余额接口
        sendRequest("余额", new TreeMap(), 120);
    }

    /**
     * Each row gets one click action. Seven rows open an activity, the help and WeChat rows copy
     * the same account name and show the same toast, and the version row starts an update check.
     */
    @Override
    public void initEvent() {
        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(MyOrderAC.class);
            }
        });
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(CenterAc.class);
            }
        });
        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(MyFeedbackAc.class);
            }
        });
        czLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(CzAC.class);
            }
        });
        myCzOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(MyCzOrderAC.class);
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is looked up through getActivity(), so this only works
                // while the fragment is attached to an activity.
                ClipboardManager  cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "示例服务号"));
                showToast("已经复制公众号名称，微信搜索关注公众号，可反馈问题和建议！");
            }
        });
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //活动
                forward(ActivityAC.class);
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //优惠券
                forward(CouponAC.class);
            }
        });
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check sends only the current version name, under the key "version".
                // The reply comes back to onHttpSuccess as code 122.
                TreeMap treeMap = new TreeMap();
                treeMap.put("version", AppInfoUtils.getVersionName());
                sendRequest("升级", treeMap, 122,false);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager  cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "示例服务号"));
                showToast("已经复制公众号名称，微信搜索关注公众号，可反馈问题和建议！");
            }
        });
    }

    @Override
    public void onResume() {
        // The balance is fetched again each time the fragment resumes, so the figures are reloaded
        // whenever the user returns to this screen. Unlike the request in initData, this one
        // passes false as a fourth argument.
        super.onResume();
        //余额接口
        sendRequest("余额", new TreeMap(), 120, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initTitleBar() {

    }
}
